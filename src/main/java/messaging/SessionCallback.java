/*
 * Lets a route provider ask the client to end the remote session.
 */
package messaging;

/**
 * Lets a route provider ask the cast client to end the remote session, e.g. when the receiver
 * closes it.
 */
public interface SessionCallback {
    void onEndSession();
}
