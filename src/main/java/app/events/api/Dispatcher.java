/*
 * Registers event handlers by event type, each to run on its chosen executor.
 */
package app.events.api;

import com.google.firebase.events.EventHandler;

import java.util.concurrent.Executor;

/**
 * Takes handlers for one event type; each handler runs on the executor it subscribed with.
 */
public interface Dispatcher {
  void subscribe(Class eventType, Executor executor, EventHandler handler);
}
