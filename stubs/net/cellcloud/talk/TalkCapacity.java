/* Small replacement of the cellcloud talk library, written for this project: options of a call. Only the timeout is used, as the connect timeout in milliseconds; this
 * replacement has no TLS, no retries of its own and always reads on a background thread. */
package net.cellcloud.talk;

public class TalkCapacity {

    final long timeout;

    public TalkCapacity(boolean secure, int retryAttempts, long timeout) {
        this.timeout = timeout;
    }

    public TalkCapacity(int retryAttempts, long timeout) {
        this(false, retryAttempts, timeout);
    }

    public void setBlocking(boolean blocking) {
        // Connections are always opened and read on their own thread.
    }
}
