package app.heartbeat;

import com.google.firebase.components.Component;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;

/**
 * Heartbeat component.
 */
public abstract class HeartBeatComponents {

  /**
   * Provides a component for {@link HeartBeatConsumer}.
   */
  public static Component provideHeartBeatComponent() {
    // Passes a fresh anonymous HeartBeatConsumer with no overrides, together with its class.
    return Component.intoSet(new HeartBeatConsumer() {}, HeartBeatConsumer.class);
  }
}
