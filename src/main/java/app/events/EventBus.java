/*
 * Delivers events to handlers registered per event class, each handler paired with the executor it
 * runs on. Until flushPending is called, publish only queues events; the flush replays them in
 * arrival order, and after that publish dispatches at once. Dispatch wraps each matching entry in
 * an EntryDispatchTask and hands it to that entry's executor, and the task calls back into the
 * static dispatch to invoke the handler.
 */
package app.events;

import app.events.api.Dispatcher;

import com.google.firebase.components.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Dispatcher, Publisher {
  /**
   * Maps an event class to a ConcurrentHashMap of handler to executor; subscribing the same
   * handler again replaces its executor.
   */
  private final Map subscribers;
  private final Executor executor;

  /**
   * Non-null only before the first flush; its being null is what switches publish to immediate
   * dispatch.
   */
  private Queue pendingEvents;

  EventBus(Executor executor) {
    this.subscribers = new HashMap();
    this.pendingEvents = new ArrayDeque();
    this.executor = executor;
  }

  public static void dispatch(Map.Entry entry, Event event) {
    invokeHandler(entry, event);
  }

  /**
   * Only handlers subscribed under exactly event.getType() match, and the returned set is a live
   * view of the concurrent map.
   */
  private synchronized Set<Map.Entry<EventHandler,Executor>> matchingSubscribers(Event event)
  {
    Map handlers = (Map) this.subscribers.get(event.getType());
    return handlers == null ? Collections.emptySet() : handlers.entrySet();
  }

  private static void invokeHandler(Map.Entry handlerAndExecutor, Event event) {

    ((EventHandler) handlerAndExecutor.getKey()).handle(event);
  }

  @Override
  public synchronized void subscribe(Class eventType, Executor executor, EventHandler handler) {
    Preconditions.checkNotNull(eventType);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);

    if (!this.subscribers.containsKey(eventType)) {
      this.subscribers.put(eventType, new ConcurrentHashMap<EventHandler, Executor>());
    }
    ((ConcurrentHashMap) this.subscribers.get(eventType)).put(handler, executor);
  }

  void flushPending() {
    Queue pending;
    // Swapping the queue to null under the lock makes any second call a no-op.
    synchronized (this) {
      pending = this.pendingEvents;
      if (pending != null)
        this.pendingEvents = null;
      else {
        pending = null;
      }
    }

    if (pending != null)
      for (Object event : pending) {
        publish((Event) event);
      }
  }

  public void publish(Event event)
  {
    Preconditions.checkNotNull(event);
    synchronized (this) {
      // Events are queued until the pending queue has been flushed
      if (this.pendingEvents != null) {
        this.pendingEvents.add(event);
        return;
      }
    }
    Set<Map.Entry<EventHandler, Executor>> subscribers = matchingSubscribers(event);
    for (Iterator iterator = subscribers.iterator(); iterator.hasNext(); ) { Object handlerAndExecutor = iterator.next();
      ((Executor)((Map.Entry)handlerAndExecutor).getValue()).execute(new EntryDispatchTask((Map.Entry)handlerAndExecutor, event));
    }
  }
}
