/*
 * A contract for objects that accept a SessionCallback.
 */
package app.messaging;

import messaging.SessionCallback;

public interface MessageListener {
    void setSessionCallback(SessionCallback callback);
}
