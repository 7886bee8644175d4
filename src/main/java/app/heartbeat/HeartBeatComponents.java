package app.heartbeat;

import com.google.firebase.components.Component;

/**
 * Heartbeat component.
 */
public abstract class HeartBeatComponents {

  /**
   * Provides a component for {@link HeartBeatService}.
   */
  public static Component provideHeartBeatComponent() {
    // Passes a fresh anonymous HeartBeatService with no overrides, together with its class.
    return Component.intoSet(new HeartBeatService() {}, HeartBeatService.class);
  }
}
