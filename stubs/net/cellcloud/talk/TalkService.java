/* Small replacement of the cellcloud talk library, written for this project: the client side of the
 * talk protocol. call() opens one TCP connection per call to the given address for all the cellets
 * named in it, on a background thread that connects and then reads. Each message is one line of
 * UTF-8 JSON carrying its cellet name: {"cellet":"CubeSignaling","action":"login","params":{...}}
 * (see Dialect for chunks). Received lines reach the listeners as dialogue(cellet, primitive) with
 * the very cellet String given to call(). */
package net.cellcloud.talk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.cellcloud.talk.dialect.ChunkDialect;
import net.cellcloud.talk.dialect.ChunkListener;
import net.cellcloud.talk.dialect.Dialect;

import org.json.JSONException;
import org.json.JSONObject;

public final class TalkService {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final TalkService instance = new TalkService();

    private final List<TalkListener> listeners = new CopyOnWriteArrayList<TalkListener>();

    /** Cellet name to the connection that carries it; guarded by this. */
    private final Map<String, Connection> connections = new HashMap<String, Connection>();

    private TalkService() {
    }

    public static TalkService getInstance() {
        return instance;
    }

    public void addListener(TalkListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(TalkListener listener) {
        this.listeners.remove(listener);
    }

    public boolean hasListener(TalkListener listener) {
        return this.listeners.contains(listener);
    }

    public synchronized boolean isCalled(String cellet) {
        Connection connection = this.connections.get(cellet);
        return null != connection && connection.connected;
    }

    /**
     * Starts connecting and returns at once; contacted or failed follows for each cellet. Cellets
     * already called are hung up first.
     */
    public boolean call(String[] cellets, InetSocketAddress address, TalkCapacity capacity) {
        if (null == cellets || cellets.length == 0 || null == address) {
            return false;
        }
        this.hangUp(cellets);
        Connection connection = new Connection(cellets, address, null != capacity ? (int) capacity.timeout : 0);
        synchronized (this) {
            for (String cellet : cellets) {
                this.connections.put(cellet, connection);
            }
        }
        Thread thread = new Thread(connection, "TalkService-" + address);
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    public void hangUp(String[] cellets) {
        if (null == cellets) {
            return;
        }
        for (String cellet : cellets) {
            Connection connection;
            boolean connected;
            synchronized (this) {
                connection = this.connections.remove(cellet);
                if (null == connection) {
                    continue;
                }
                connected = connection.connected;
                if (connection.owned().isEmpty()) {
                    connection.close();
                }
            }
            if (connected) {
                for (TalkListener listener : this.listeners) {
                    listener.quitted(connection.cellet(cellet), connection.tag);
                }
            }
        }
    }

    /** Hangs up every cellet; used when the Nucleus shuts down. */
    public void stop() {
        String[] cellets;
        synchronized (this) {
            cellets = this.connections.keySet().toArray(new String[0]);
        }
        this.hangUp(cellets);
    }

    /** Sends the dialect as one line; false when the cellet is not called or the write fails. */
    public boolean talk(String cellet, Dialect dialect) {
        Connection connection;
        synchronized (this) {
            connection = this.connections.get(cellet);
            if (null == connection || !connection.connected) {
                connection = null;
            }
        }
        boolean sent = false;
        if (null != connection) {
            try {
                JSONObject json = dialect.toJSON();
                json.put("cellet", cellet);
                connection.write(json.toString());
                sent = true;
            } catch (JSONException | IOException e) {
                sent = false;
            }
        }
        if (dialect instanceof ChunkDialect && null != ((ChunkDialect) dialect).getListener()) {
            ChunkDialect chunk = (ChunkDialect) dialect;
            ChunkListener listener = chunk.getListener();
            if (!sent) {
                listener.onFailed(cellet, chunk);
            } else {
                listener.onProgress(cellet, chunk);
                if (chunk.getChunkIndex() + 1 == chunk.getChunkNum()) {
                    listener.onCompleted(cellet, chunk);
                }
            }
        }
        return sent;
    }

    public void sleep() {
        // This replacement sends no heartbeat, so there is nothing to slow down.
    }

    public void wakeup() {
        // See sleep().
    }

    private final class Connection implements Runnable {

        final String[] cellets;
        final InetSocketAddress address;
        final int timeout;
        final String tag;
        final Socket socket = new Socket();
        volatile boolean connected = false;
        private OutputStream out = null;

        Connection(String[] cellets, InetSocketAddress address, int timeout) {
            this.cellets = cellets;
            this.address = address;
            this.timeout = timeout;
            this.tag = address.toString();
        }

        /** The cellets still carried by this connection (the very strings given to call). */
        List<String> owned() {
            List<String> list = new ArrayList<String>();
            for (String cellet : this.cellets) {
                if (TalkService.this.connections.get(cellet) == this && !list.contains(cellet)) {
                    list.add(cellet);
                }
            }
            return list;
        }

        /** The instance given to call() that equals name, or null. */
        String cellet(String name) {
            for (String cellet : this.cellets) {
                if (cellet.equals(name)) {
                    return cellet;
                }
            }
            return null;
        }

        synchronized void write(String line) throws IOException {
            this.out.write((line + "\n").getBytes(UTF8));
            this.out.flush();
        }

        void close() {
            try {
                this.socket.close();
            } catch (IOException e) {
                // Already closed.
            }
        }

        /** Removes the cellets still carried by this connection and returns them. */
        private List<String> release() {
            synchronized (TalkService.this) {
                List<String> list = this.owned();
                for (String cellet : list) {
                    TalkService.this.connections.remove(cellet);
                }
                return list;
            }
        }

        @Override
        public void run() {
            try {
                this.socket.connect(this.address, this.timeout);
                this.out = this.socket.getOutputStream();
            } catch (IOException e) {
                this.close();
                for (String cellet : this.release()) {
                    TalkServiceFailure failure = new TalkServiceFailure(TalkFailureCode.CALL_FAILED,
                            String.valueOf(e.getMessage()), this.tag, Collections.singletonList(cellet));
                    for (TalkListener listener : TalkService.this.listeners) {
                        listener.failed(cellet, failure);
                    }
                }
                return;
            }

            List<String> contacted;
            synchronized (TalkService.this) {
                contacted = this.owned();
                this.connected = !contacted.isEmpty();
            }
            if (!this.connected) {
                this.close();
                return;
            }
            for (String cellet : contacted) {
                for (TalkListener listener : TalkService.this.listeners) {
                    listener.contacted(cellet, this.tag);
                }
            }

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream(), UTF8));
                String line;
                while (null != (line = reader.readLine())) {
                    this.receive(line);
                }
            } catch (IOException e) {
                // Closed by hangUp or lost: the cellets still carried are reported below.
            }
            this.close();
            for (String cellet : this.release()) {
                for (TalkListener listener : TalkService.this.listeners) {
                    listener.quitted(cellet, this.tag);
                }
            }
        }

        private void receive(String line) {
            Primitive primitive;
            String cellet;
            try {
                JSONObject json = new JSONObject(line);
                cellet = this.cellet(json.optString("cellet"));
                primitive = new Primitive(Dialect.fromJSON(json));
            } catch (JSONException e) {
                return;
            }
            synchronized (TalkService.this) {
                if (null == cellet || TalkService.this.connections.get(cellet) != this) {
                    return;
                }
            }
            for (TalkListener listener : TalkService.this.listeners) {
                listener.dialogue(cellet, primitive);
            }
        }
    }
}
