package app.heartbeat;

import com.google.android.gms.tasks.Task;

/**
 * An interface to get a heartbeat {@link Task}.
 */
public interface HeartBeatTaskSource {
  /**
   * Returns the heartbeat Task.
   */
  Task getHeartBeatTask();
}
