/*
 * Stands in for a native crash component that a Deferred provider delivers later. The constructor
 * subscribes to the provider, and the callback stores the delivered component in an
 * AtomicReference. While that reference is empty, the read methods answer with false or with a
 * shared provider whose file getters all return null. openSession instead registers its own
 * callback on each call, so every opened session reaches the real component whenever it arrives.
 */
package app.crash;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import session.SessionData;

/**
 * This {@link CrashlyticsNativeComponent} implementation proxies to a {@link
 * CrashlyticsNativeComponent} that is provided asynchronously. Until the real native component is
 * available, all calls to this component will either be deferred (for write calls) or return a
 * non-functional default value (for read calls).
 */
public final class DeferredNativeComponent implements CrashlyticsNativeComponent {

  private final Deferred deferredNativeComponentProvider;

  /**
   * Written by the availability callback, possibly on another thread; the atomic reference makes
   * the stored component visible to readers.
   */
  private final AtomicReference nativeComponent = new AtomicReference<>(null);
  private static final NativeSessionFileProvider
      NO_OP_NATIVE_COMPONENT =
      new NoOpNativeComponent();

  public DeferredNativeComponent(Deferred deferredNativeComponentProvider) {
    this.deferredNativeComponentProvider = deferredNativeComponentProvider;
    // Subscribing here lets reads start forwarding as soon as the provider delivers, with no
    // further call from outside.
    deferredNativeComponentProvider.whenAvailable(this::onNativeComponentAvailable);
  }

  private void onNativeComponentAvailable(Provider np) {
    Logger.getLogger().debug("Crashlytics native component now available.");
    nativeComponent.set((CrashlyticsNativeComponent) np.get());
  }

  /**
   * Takes every value as a parameter, so each callback built in openSession holds that call's own
   * arguments.
   */
  private static void openSessionNow(
      String sessionId, String generator, long startedAtSeconds, SessionData sessionData, Provider np) {
    ((CrashlyticsNativeComponent) np.get()).openSession(sessionId, generator, startedAtSeconds, sessionData);
  }

  @Override
  public void openSession(String sessionId, String generator, long startedAtSeconds, SessionData sessionData) {
    Logger.getLogger().info("Deferring native open session: " + sessionId);
    // Each call adds a callback, so sessions opened before the component is available are each
    // forwarded once it arrives.
    deferredNativeComponentProvider.whenAvailable(
        np -> openSessionNow(sessionId, generator, startedAtSeconds, sessionData, np));
  }

  @Override
  public NativeSessionFileProvider getSessionFileProvider(String sessionId) {
    CrashlyticsNativeComponent current = (CrashlyticsNativeComponent) nativeComponent.get();
    // Reads the reference once, so the null check and the forwarded call use the same component.
    return current == null ? NO_OP_NATIVE_COMPONENT : current.getSessionFileProvider(sessionId);
  }

  @Override
  public boolean hasCrashDataForCurrentSession() {
    CrashlyticsNativeComponent current = (CrashlyticsNativeComponent) nativeComponent.get();
    return current != null && current.hasCrashDataForCurrentSession();
  }

  @Override
  public boolean hasCrashDataForSession(String sessionId) {
    CrashlyticsNativeComponent current = (CrashlyticsNativeComponent) nativeComponent.get();
    return current != null && current.hasCrashDataForSession(sessionId);
  }

  /**
   * Every getter returns null, so callers must treat a null file as absent data.
   */
  private static final class NoOpNativeComponent implements NativeSessionFileProvider {

    @Override
    public File getMinidumpFile() {
      return null;
    }

    @Override
    public File getMetadataFile() {
      return null;
    }

    @Override
    public File getSessionFile() {
      return null;
    }

    @Override
    public File getAppFile() {
      return null;
    }

    @Override
    public File getDeviceFile() {
      return null;
    }

    @Override
    public File getOsFile() {
      return null;
    }
  }
}
