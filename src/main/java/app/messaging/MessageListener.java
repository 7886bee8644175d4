package app.messaging;

/**
 * Has one abstract method, so a lambda can implement it.
 */
public interface MessageListener {
    void onMessage(Message message);
}
