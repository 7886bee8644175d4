package app.events;

import app.events.api.Event;

import java.util.Map;

/**
 * Runnable that hands one subscriber entry to EventBus.dispatch when its executor runs it.
 */
public final class EntryDispatchTask implements Runnable {

  public final Map.Entry entry;

  public EntryDispatchTask(Map.Entry entry, Event event) {
    this.entry = entry;
  }

  @Override
  public final void run() {
    EventBus.dispatch(entry, null);
  }
}
