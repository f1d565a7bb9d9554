/* Small replacement of the cellcloud talk library, written for this project: receives the events of a DatagramConnector. */
package net.cellcloud.common;

public interface MessageHandler {

    void sessionCreated(Session session);

    void sessionDestroyed(Session session);

    void sessionOpened(Session session);

    void sessionClosed(Session session);

    void messageReceived(Session session, Message message);

    void messageSent(Session session, Message message);

    void errorOccurred(int code, Session session);
}
