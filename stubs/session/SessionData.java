// Stand-in for Crashlytics' static session data (firebase-crashlytics is not served by Maven
// Central): handed to a native component when a session opens; no member is read here.
package session;

public abstract class SessionData {
}
