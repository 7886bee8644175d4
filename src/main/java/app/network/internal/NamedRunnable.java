package app.network.internal;

import okhttp3.internal.Util;

/** A {@link Runnable} whose {@link #run()} implementation can be executed with a different thread
 * name. */
 public abstract class NamedRunnable implements Runnable {
  protected final String threadName;

  public NamedRunnable(String format, Object... args) {
    // The name is computed once here, so every run uses the same name.
    this.threadName = Util.format(format, args);
  }

  @Override public final void run() {
    String oldThreadName = Thread.currentThread().getName();
    Thread.currentThread().setName(threadName);
    try {
      execute();
    } finally {
      // Restored in finally so a reused thread gets its old name back even when execute throws.
      Thread.currentThread().setName(oldThreadName);
    }
  }

  /** The task's logic, to execute from {@link #run()} with an updated thread name. */
  protected abstract void execute();
}
