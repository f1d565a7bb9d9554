// Part of the small working SIP user agent of this project (see UserAgent): the local side of the
// stack. Its agents reach their server over TCP (the transport when none is named); the
// connections it opened close with it.
package sipstack;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipStack {

    final String domain;
    final int port;
    private final String transport;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();

    public SipStack(String domain, int port, String password, String transport) {
        this.domain = domain;
        this.port = port;
        this.transport = transport;
    }

    /** A TCP connection to the server's SIP port. */
    Socket connect(String host) throws IOException {
        if (transport != null && !transport.equalsIgnoreCase("tcp")) {
            throw new IOException("transport " + transport + " is not supported");
        }
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), 5000);
        sockets.add(socket);
        return socket;
    }

    public void shutdown() {
        for (Socket socket : sockets) {
            try {
                socket.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
        sockets.clear();
    }
}
