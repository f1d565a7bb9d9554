// The SIP side of the cube server's replacement (see CubeTalkServer), written for this project:
// loopback TCP, plain SIP text messages (RFC 3261, the least the engine's conferences need). A
// registrar: a conference member registers with the SIP number and password CallCellet handed him,
// answering a digest challenge. A conference bridge: a registered member's INVITE to a conference's
// number is answered with 200 and the bridge's own SDP built from the offer (no media flows), then
// ACK; BYE ends it.
package cubeserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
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
            for (Message request; (request = Message.read(in)) != null; ) {
                System.out.println("[sipserver] " + request.start + (request.header("Expires") != null ? " expires " + request.header("Expires") : ""));
                Message response = request.start.startsWith("SIP/2.0") ? null : handle(socket, request);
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

    private Message handle(Socket socket, Message request) {
        String method = request.start.split(" ")[0];
        String from = user(request.header("From"));
        synchronized (talk) {
            switch (method) {
                case "REGISTER":
                    return register(socket, request, from);
                case "INVITE":
                    if (registered.get(from) != socket) {
                        return response(request, 403, "Forbidden");
                    }
                    CallCellet.Conference c = byNumber(user(request.start));
                    if (c == null) {
                        return response(request, 404, "Not Found");
                    }
                    if (!c.sipNumber.containsValue(from)) {
                        return response(request, 403, "Forbidden");
                    }
                    calls.put(request.header("Call-ID"), c.group);
                    Message ok = response(request, 200, "OK");
                    ok.headers.put("Contact", "<sip:" + c.id + "@127.0.0.1;transport=tcp>");
                    ok.headers.put("Content-Type", "application/sdp");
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
    private Message register(Socket socket, Message request, String number) {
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
            Message challenge = response(request, 401, "Unauthorized");
            challenge.headers.put("WWW-Authenticate", "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", algorithm=MD5");
            return challenge;
        }
        String uri = quoted(authorization, "uri");
        String ha1 = md5(number + ":" + REALM + ":" + password), ha2 = md5("REGISTER:" + uri);
        if (!number.equals(quoted(authorization, "username")) || !nonce.equals(quoted(authorization, "nonce"))
                || !md5(ha1 + ":" + nonce + ":" + ha2).equals(quoted(authorization, "response"))) {
            return response(request, 403, "Forbidden");
        }
        if ("0".equals(request.header("Expires"))) {
            registered.remove(number);
        } else {
            registered.put(number, socket);
        }
        Message ok = response(request, 200, "OK");
        ok.headers.put("Contact", request.header("Contact"));
        ok.headers.put("Expires", request.header("Expires"));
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

    private CallCellet.Conference byNumber(String id) {
        for (CallCellet.Conference c : talk.calls.conferences.values()) {
            if (c.id.equals(id)) {
                return c;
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

    private static Message response(Message request, int status, String reason) {
        Message response = new Message("SIP/2.0 " + status + " " + reason);
        String to = request.header("To");
        if (to != null && !to.contains(";tag=")) {
            to += ";tag=" + Long.toHexString(request.header("Call-ID").hashCode() & 0xffffffffL);
        }
        for (String name : new String[]{"Via", "From", "To", "Call-ID", "CSeq"}) {
            response.headers.put(name, name.equals("To") ? to : request.header(name));
        }
        return response;
    }

    private static String user(String value) {
        int start = value.indexOf("sip:") + 4;
        int at = value.indexOf('@', start);
        return value.substring(start, at < 0 ? value.length() : at);
    }

    private static String quoted(String header, String name) {
        int start = header.indexOf(name + "=\"");
        return start < 0 ? "" : header.substring(start + name.length() + 2, header.indexOf('"', start + name.length() + 2));
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One SIP text message: start line, headers (one value each), body. */
    static final class Message {
        final String start;
        final Map<String, String> headers = new LinkedHashMap<>();
        String body = "";

        Message(String start) {
            this.start = start;
        }

        String header(String name) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey().equalsIgnoreCase(name)) {
                    return header.getValue();
                }
            }
            return null;
        }

        byte[] bytes() {
            StringBuilder text = new StringBuilder(start).append("\r\n");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                text.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            byte[] content = body.getBytes(StandardCharsets.UTF_8);
            text.append("Content-Length: ").append(content.length).append("\r\n\r\n").append(body);
            return text.toString().getBytes(StandardCharsets.UTF_8);
        }

        static Message read(InputStream in) throws IOException {
            List<String> lines = new ArrayList<>();
            for (String line; (line = line(in)) != null; ) {
                if (line.isEmpty() && !lines.isEmpty()) {
                    break;
                }
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
            if (lines.isEmpty()) {
                return null;
            }
            Message message = new Message(lines.get(0));
            for (String line : lines.subList(1, lines.size())) {
                int colon = line.indexOf(':');
                message.headers.putIfAbsent(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            String length = message.headers.remove("Content-Length");
            byte[] content = new byte[length == null ? 0 : Integer.parseInt(length)];
            for (int read = 0, n; read < content.length; read += n) {
                if ((n = in.read(content, read, content.length - read)) < 0) {
                    return null;
                }
            }
            message.body = new String(content, StandardCharsets.UTF_8);
            return message;
        }

        private static String line(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != '\n'; ) {
                if (b < 0) {
                    return null;
                }
                if (b != '\r') {
                    line.write(b);
                }
            }
            return line.toString("UTF-8");
        }
    }
}
