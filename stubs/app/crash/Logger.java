// Stand-in for Crashlytics' Logger (firebase-crashlytics is not served by Maven Central): one
// logger, reached as getLogger() or getInstance(), writing to the Android log.
package app.crash;

import android.util.Log;

public final class Logger {
  private static final String TAG = "FirebaseCrashlytics";
  private static final Logger DEFAULT_LOGGER = new Logger();

  private Logger() {
  }

  public static Logger getLogger() {
    return DEFAULT_LOGGER;
  }

  public static Logger getInstance() {
    return DEFAULT_LOGGER;
  }

  /**
   * Always writes, unlike Crashlytics' Logger, which first checks Log.isLoggable.
   */
  public void debug(String text) {
    Log.d(TAG, text);
  }

  public void info(String text) {
    Log.i(TAG, text);
  }

  public void log(String text) {
    Log.d(TAG, text);
  }
}
