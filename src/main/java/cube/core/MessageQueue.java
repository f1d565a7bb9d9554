/*
 * First-in, first-out queue of message entities that several threads can share; each operation
 * locks the underlying Vector.
 */
package cube.core;

import cube.service.message.MessageEntity;

import java.util.Vector;

public class MessageQueue {

    private Vector<MessageEntity> messages;

    public MessageQueue() {
        this.messages = new Vector<MessageEntity>();
    }

    public MessageEntity poll() {
        synchronized (this.messages) {
            // Removes from the front, so entities leave in the order they were offered. An empty
            // queue gives null instead of throwing.
            return this.messages.isEmpty() ? null : this.messages.remove(0);
        }
    }

    public void offer(MessageEntity message) {
        synchronized (this.messages) {
            this.messages.add(message);
        }
    }

    public boolean isEmpty() {
        synchronized (this.messages) {
            return this.messages.isEmpty();
        }
    }

    public void clear() {
        synchronized (this.messages) {
            this.messages.clear();
        }
    }
}
