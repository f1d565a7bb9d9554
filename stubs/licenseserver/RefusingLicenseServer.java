// Plain stand-in for the licence server; always refuses. It listens on loopback only and answers
// every request with HTTP 200 and {"state":403,"desc":"license refused"}, which the engine's
// checkLicenseUpdate parses as neither a new licence (200) nor an up-to-date one (201).
package licenseserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class RefusingLicenseServer {

    public static final String REFUSAL = "{\"state\":403,\"desc\":\"license refused\"}";

    private HttpServer server;

    /**
     * Starts listening on 127.0.0.1; port 0 picks a free port. Returns the port in use.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
