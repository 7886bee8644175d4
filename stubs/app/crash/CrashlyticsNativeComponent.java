// Stand-in for Crashlytics' native component interface (firebase-crashlytics is not served by
// Maven Central): the calls DeferredNativeComponent hands on.
package app.crash;

import session.SessionData;

public interface CrashlyticsNativeComponent {

  boolean hasCrashDataForCurrentSession();

  boolean hasCrashDataForSession(String sessionId);

  void openSession(String sessionId, String generator, long startedAtSeconds, SessionData sessionData);

  NativeSessionFileProvider getSessionFileProvider(String sessionId);
}
