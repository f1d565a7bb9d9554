// The SIP side of the cube server's replacement (see CubeTalkServer), written for this project:
// loopback TCP, plain SIP text messages (RFC 3261, the least the engine's conferences need). A
// registrar: a conference member registers with the SIP number and password CallCellet handed him,
// answering a digest challenge. A conference bridge: a registered member's INVITE to a conference's
// number is answered with 200 and the bridge's own SDP built from the offer (no media flows), then
// ACK; BYE ends it. Messages are read and written as the user agent does (sipstack.SipMessage).
package cubeserver;

import sipstack.SipMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipServer {

    private static final String REALM = "cube";

    private final CubeTalkServer talk;
    private final Random random = new Random();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    /** The registered SIP numbers, and the conference each answered call of the bridge is in (by Call-ID). */
    public final Map<String, Socket> registered = new ConcurrentHashMap<>();
    public final Map<String, String> calls = new ConcurrentHashMap<>();
    private final Map<Socket, String> nonces = new ConcurrentHashMap<>();
    private ServerSocket listener;

    public SipServer(CubeTalkServer talk) {
        this.talk = talk;
    }

    public int start(int port) throws IOException {
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket socket = listener.accept();
                    sockets.add(socket);
                    Thread reader = new Thread(() -> serve(socket), "SipServer-peer");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "SipServer");
        accept.setDaemon(true);
        accept.start();
        return listener.getLocalPort();
    }

    public void stop() throws IOException {
        listener.close();
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            for (SipMessage request; (request = SipMessage.read(in)) != null; ) {
                System.out.println("[sipserver] " + request.startLine + (request.header("Expires") != null ? " expires " + request.header("Expires") : ""));
                SipMessage response = request.startLine.startsWith("SIP/2.0") ? null : handle(socket, request);
                if (response != null) {
                    out.write(response.bytes());
                    out.flush();
                }
            }
        } catch (IOException e) {
            // The connection ended.
        }
        registered.values().removeIf(socket::equals);
    }

    private SipMessage handle(Socket socket, SipMessage request) {
        String method = request.startLine.split(" ")[0];
        String from = SipMessage.user(request.header("From"));
        synchronized (talk) {
            switch (method) {
                case "REGISTER":
                    return register(socket, request, from);
                case "INVITE":
                    if (registered.get(from) != socket) {
                        return response(request, 403, "Forbidden");
                    }
                    CallCellet.Conference c = talk.calls.byNumber(SipMessage.user(request.startLine));
                    if (c == null) {
                        return response(request, 404, "Not Found");
                    }
                    if (!c.sipNumber.containsValue(from)) {
                        return response(request, 403, "Forbidden");
                    }
                    calls.put(request.header("Call-ID"), c.group);
                    SipMessage ok = response(request, 200, "OK");
                    ok.add("Contact", "<sip:" + c.id + "@127.0.0.1;transport=tcp>");
                    ok.add("Content-Type", "application/sdp");
                    ok.body = answer(request.body, c.id);
                    return ok;
                case "ACK":
                    return null;
                case "BYE":
                    return calls.remove(request.header("Call-ID")) != null ? response(request, 200, "OK")
                            : response(request, 481, "Call Does Not Exist");
                case "CANCEL":
                    return response(request, 481, "Call Does Not Exist");
                default:
                    return response(request, 501, "Not Implemented");
            }
        }
    }

    /** Challenges first; registers (or, with Expires 0, unregisters) once the digest answer matches the number's password. */
    private SipMessage register(Socket socket, SipMessage request, String number) {
        String password = password(number);
        if (password == null) {
            return response(request, 404, "Not Found");
        }
        String authorization = request.header("Authorization");
        String nonce = nonces.get(socket);
        if (authorization == null || nonce == null) {
            if (registered.get(number) == socket && "0".equals(request.header("Expires"))) {
                registered.remove(number);
                return response(request, 200, "OK");
            }
            nonce = Long.toHexString(random.nextLong());
            nonces.put(socket, nonce);
            SipMessage challenge = response(request, 401, "Unauthorized");
            challenge.add("WWW-Authenticate", "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", algorithm=MD5");
            return challenge;
        }
        String uri = SipMessage.quoted(authorization, "uri");
        String ha1 = SipMessage.md5(number + ":" + REALM + ":" + password), ha2 = SipMessage.md5("REGISTER:" + uri);
        if (!number.equals(SipMessage.quoted(authorization, "username")) || !nonce.equals(SipMessage.quoted(authorization, "nonce"))
                || !SipMessage.md5(ha1 + ":" + nonce + ":" + ha2).equals(SipMessage.quoted(authorization, "response"))) {
            return response(request, 403, "Forbidden");
        }
        if ("0".equals(request.header("Expires"))) {
            registered.remove(number);
        } else {
            registered.put(number, socket);
        }
        SipMessage ok = response(request, 200, "OK");
        ok.add("Contact", request.header("Contact"));
        ok.add("Expires", request.header("Expires"));
        return ok;
    }

    private String password(String number) {
        for (CallCellet.Conference c : talk.calls.conferences.values()) {
            for (Map.Entry<String, String> member : c.sipNumber.entrySet()) {
                if (member.getValue().equals(number)) {
                    return c.sipPassword.get(member.getKey());
                }
            }
        }
        return null;
    }

    /** The bridge's SDP: each of the offer's media lines with its formats, received and sent here. */
    private static String answer(String offer, String id) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=bridge " + id + " 1 IN IP4 127.0.0.1\r\ns=conference " + id
                + "\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n");
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("m=") || line.startsWith("a=rtpmap:")) {
                sdp.append(line).append("\r\n");
            }
            if (line.startsWith("m=")) {
                sdp.append("a=sendrecv\r\n");
            }
        }
        return sdp.toString();
    }

    /** A response to the request; the bridge's tag for the call goes on To when it has none. */
    private static SipMessage response(SipMessage request, int status, String reason) {
        return SipMessage.response(request, status, reason, Long.toHexString(request.header("Call-ID").hashCode() & 0xffffffffL));
    }
}
