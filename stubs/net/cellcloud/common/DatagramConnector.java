/* Small replacement of the cellcloud talk library, written for this project: a UDP client over java.net.DatagramSocket. The socket is connected and read on its own
 * thread; each datagram received reaches the handler as one Message. */
package net.cellcloud.common;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;

public class DatagramConnector {

    private static final int ERROR_CONNECT = 1;
    private static final int ERROR_WRITE = 2;

    private MessageHandler handler = null;
    private volatile DatagramSocket socket = null;
    private Session session = null;

    public void setHandler(MessageHandler handler) {
        this.handler = handler;
    }

    public boolean connect(final InetSocketAddress address) {
        final DatagramSocket s;
        try {
            s = new DatagramSocket();
        } catch (SocketException e) {
            return false;
        }
        this.socket = s;
        final Session sn = this.session = new Session(address);
        Thread thread = new Thread(() -> {
            try {
                s.connect(address);
            } catch (IOException e) {
                this.handler.errorOccurred(ERROR_CONNECT, sn);
                s.close();
                return;
            }
            this.handler.sessionCreated(sn);
            this.handler.sessionOpened(sn);
            byte[] buf = new byte[65507];
            try {
                while (!s.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    s.receive(packet);
                    this.handler.messageReceived(sn, new Message(Arrays.copyOf(packet.getData(), packet.getLength())));
                }
            } catch (IOException e) {
                if (!s.isClosed()) {
                    this.handler.errorOccurred(ERROR_CONNECT, sn);
                }
            }
        }, "DatagramConnector");
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    public void write(Message message) {
        DatagramSocket s = this.socket;
        if (null == s) {
            return;
        }
        try {
            if (!s.isConnected()) {
                throw new IOException("not connected");
            }
            s.send(new DatagramPacket(message.data, message.data.length));
            this.handler.messageSent(this.session, message);
        } catch (IOException e) {
            this.handler.errorOccurred(ERROR_WRITE, this.session);
        }
    }

    public void disconnect() {
        DatagramSocket s = this.socket;
        if (null != s) {
            this.socket = null;
            s.close();
            this.handler.sessionClosed(this.session);
            this.handler.sessionDestroyed(this.session);
        }
    }
}
