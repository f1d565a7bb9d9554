// A small working replacement of the engine's talk-protocol servers, written for this project:
// loopback TCP, in-memory. It speaks the JSON lines of stubs/net/cellcloud ({"cellet", "action",
// "params"}, one a line) for the cellets CubeSignaling, CubeMessaging and CubeMaster. This class
// keeps the sessions (login, logout, sleep, wakeup, device queries) and routes each action to its
// handler; the cellets' other actions live in the classes beside it, each registering its own.
// A connection that opens with an HTTP request line is handed to the HTTP side (CubeHttpServer):
// the engine polls its message uploads on the talk port.
package cubeserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class CubeTalkServer {

    /** One action of a cellet: the peer that sent it and its params. */
    public interface Action {
        void handle(Peer peer, JSONObject params) throws JSONException;
    }

    /** One client connection; cube is the account that logged in on it (null before). */
    public class Peer {
        final Socket socket;
        private final OutputStream out;
        public volatile String cube;
        public volatile JSONObject device = new JSONObject();
        public volatile boolean sleeping;
        public volatile long token;

        Peer(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        /** Sends one action to this client; false when the connection is gone. */
        public synchronized boolean send(String cellet, String action, JSONObject params) {
            try {
                JSONObject line = new JSONObject().put("cellet", cellet).put("action", action).put("params", params);
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                return true;
            } catch (JSONException | IOException e) {
                return false;
            }
        }
    }

    public final Map<String, Action> actions = new HashMap<>();
    public final List<Peer> peers = new CopyOnWriteArrayList<>();
    public final CubeHttpServer http;
    public final MessagingCellet messaging;
    public final CallCellet calls;
    private final Random random = new Random();
    private ServerSocket listener;

    public CubeTalkServer(CubeHttpServer http) {
        this.http = http;
        on("CubeSignaling", "login", (peer, p) -> {
            JSONObject data = p.getJSONObject("data");
            peer.cube = data.getString("name");
            peer.device = data.optJSONObject("device") != null ? data.getJSONObject("device") : new JSONObject();
            peer.token = 10000000 + random.nextInt(90000000);
            peer.sleeping = false;
            JSONObject ack = state(200).put("version", data.optString("version")).put("token", peer.token)
                    .put("device", devices(peer));
            peer.send("CubeSignaling", "login-ack", ack);
            for (Peer other : sessions(peer.cube)) {
                if (other != peer) {
                    other.send("CubeSignaling", "login", new JSONObject().put("device", devices(peer)));
                }
            }
        });
        on("CubeSignaling", "logout", (peer, p) -> {
            String cube = peer.cube;
            peer.send("CubeSignaling", "logout-ack", state(200));
            peer.cube = null;
            for (Peer other : sessions(cube)) {
                other.send("CubeSignaling", "logout", new JSONObject().put("device", devices(other).put("fromDevice", peer.device)));
            }
        });
        on("CubeSignaling", "sleep", (peer, p) -> {
            peer.sleeping = true;
            peer.send("CubeSignaling", "sleep-ack", state(200));
        });
        on("CubeSignaling", "wakeup", (peer, p) -> {
            peer.sleeping = false;
            peer.send("CubeSignaling", "wakeup-ack", state(200));
        });
        on("CubeSignaling", "query-device", (peer, p) -> {
            String name = p.has("name") ? p.getString("name") : peer.cube;
            JSONArray online = new JSONArray();
            for (Peer other : sessions(name)) {
                online.put(other.device);
            }
            peer.send("CubeSignaling", "query-device-ack", state(online.length() > 0 ? 200 : 404)
                    .put("device", new JSONObject().put("onlineDevices", online)));
        });
        on("CubeSignaling", "location", (peer, p) -> peer.send("CubeSignaling", "location-ack", state(200)));
        on("CubeSignaling", "try-reinvite", (peer, p) -> peer.send("CubeSignaling", "try-reinvite-ack", state(200)));
        messaging = new MessagingCellet(this);
        calls = new CallCellet(this);
        new MasterCellet(this);
    }

    /** Adds the handler of a cellet's action. */
    public void on(String cellet, String action, Action handler) {
        actions.put(cellet + "/" + action, handler);
    }

    /** The peers logged in as the cube id. */
    public List<Peer> sessions(String cube) {
        List<Peer> found = new ArrayList<>();
        for (Peer peer : peers) {
            if (cube != null && cube.equals(peer.cube)) {
                found.add(peer);
            }
        }
        return found;
    }

    /** Sends an action to every session of the cube id; false when none is logged in. */
    public boolean push(String cube, String cellet, String action, JSONObject params) {
        boolean sent = false;
        for (Peer peer : sessions(cube)) {
            sent |= peer.send(cellet, action, params);
        }
        return sent;
    }

    public static JSONObject state(int code) throws JSONException {
        return new JSONObject().put("state", new JSONObject().put("code", code).put("desc", code == 200 ? "Ok" : "Error"));
    }

    /** The device part of a login answer: this peer's device and all devices of its account. */
    private JSONObject devices(Peer peer) throws JSONException {
        JSONArray online = new JSONArray();
        for (Peer other : sessions(peer.cube)) {
            online.put(other.device);
        }
        return new JSONObject().put("fromDevice", peer.device).put("onlineDevices", online);
    }

    public int start(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket socket = listener.accept();
                    Thread reader = new Thread(() -> serve(socket), "CubeTalkServer-peer");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "CubeTalkServer");
        accept.setDaemon(true);
        accept.start();
        return listener.getLocalPort();
    }

    public void stop() {
        try {
            if (listener != null) {
                listener.close();
            }
            for (Peer peer : peers) {
                peer.socket.close();
            }
        } catch (IOException e) {
            // Already closed.
        }
        peers.clear();
    }

    private void serve(Socket socket) {
        try {
            BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
            in.mark(8);
            byte[] head = new byte[4];
            int n = in.read(head);
            in.reset();
            String start = n > 0 ? new String(head, 0, n, StandardCharsets.US_ASCII) : "";
            if (start.startsWith("POST") || start.startsWith("GET ")) {
                http.serve(in, socket.getOutputStream());
                socket.close();
                return;
            }
            Peer peer = new Peer(socket);
            peers.add(peer);
            for (String line; (line = readLine(in)) != null; ) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                JSONObject json = new JSONObject(line);
                String cellet = json.getString("cellet"), action = json.optString("action");
                Action handler = actions.get(cellet + "/" + action);
                System.out.println("[cubeserver] " + cellet + " " + action + (peer.cube != null ? " from " + peer.cube : ""));
                if (handler != null) {
                    synchronized (this) {
                        handler.handle(peer, json.optJSONObject("params") != null ? json.getJSONObject("params") : new JSONObject());
                    }
                }
            }
            peers.remove(peer);
        } catch (IOException | JSONException e) {
            System.out.println("[cubeserver] connection ended: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) {
                return line.size() > 0 ? line.toString("UTF-8") : null;
            }
            line.write(b);
        }
        return line.toString("UTF-8");
    }
}
