/* Small replacement of the cellcloud talk library, written for this project: one datagram session with a remote address. */
package net.cellcloud.common;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicLong;

public class Session {

    private static final AtomicLong counter = new AtomicLong();

    private final long id = counter.incrementAndGet();
    private final InetSocketAddress address;

    Session(InetSocketAddress address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "Session{" + id + ", " + address + "}";
    }
}
