package app.heartbeat;

import app.events.d_2;

/**
 * Heartbeat component.
 */
public abstract class HeartBeatComponents {

  /**
   * Provides a component for {@link HeartBeatService}.
   */
  public static d_2 provideHeartBeatComponent() {
    // Passes a fresh anonymous HeartBeatService with no overrides, together with its class.
    return d_2.j(new HeartBeatService() {}, HeartBeatService.class);
  }
}
