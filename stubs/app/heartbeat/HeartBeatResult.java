// Stand-in for firebase-common's HeartBeatResult (not served by Maven Central): the user agent and
// the dates on which it sent heartbeats; HeartBeatResultData holds the values.
package app.heartbeat;

import java.util.List;

public abstract class HeartBeatResult {

  public static HeartBeatResult create(String userAgent, List<String> usedDates) {
    return new HeartBeatResultData(userAgent, usedDates);
  }

  public abstract String getUserAgent();

  public abstract List<String> getUsedDates();
}
