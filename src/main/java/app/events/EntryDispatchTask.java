/*
 * Binds one handler-executor entry to an event so an executor can run it later, passing both to
 * EventBus.dispatch.
 */
package app.events;

import com.google.firebase.events.Event;

import java.util.Map;

public final class EntryDispatchTask implements Runnable {

  public final Map.Entry entry;
  private final Event event;

  public EntryDispatchTask(Map.Entry entry, Event event) {
    this.entry = entry;
    this.event = event;
  }

  @Override
  public final void run() {
    EventBus.dispatch(entry, event);
  }
}
