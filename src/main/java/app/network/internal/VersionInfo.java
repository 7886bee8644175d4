package app.network.internal;

/**
 * User agent for OkHttp.
 */
public abstract class VersionInfo {
    public static String getUserAgent() {
        // A fixed string; it does not vary at run time.
        return "okhttp/3.12.13";
    }
}
