/*
 * Holds the app's single ad manager, built once by init from manifest meta-data as an
 * AdMobProvider, and keeps the state its subclasses share: enable flags, the ad held for each
 * format, the listeners and a background handler thread. setUp starts that thread, seeds the
 * last-ad time in PurchaseStore and subscribes to NetworkStateMonitor. After that, connectivity
 * changes drop held ads on loss and reload them on return. Pacing compares the stored last-ad time
 * with a static interval, and markAdShown moves that time forward. isAdReady stays false until
 * initialize sets started.
 */
package app.ads;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.ViewGroup;

import analytics.AnalyticsEvent;
import app.settings.PrefKey;
import app.ui.BaseActivity;
import db.PurchaseStore;
import network.NetworkStateMonitor;

public abstract class AdsManager implements NetworkStateMonitor.Listener {
    protected static final String TAG = "a";
    /**
     * Set only by init; getInstance returns null before init has run or when the meta-data lookup
     * failed.
     */
    private static AdsManager instance;
    // Minimum number of seconds between two ads.
    private static int intervalSeconds = 420;
    String testDeviceId;
    int adHeight;
    /**
     * Held ads are typed Object here; null means nothing is loaded for that format.
     */
    Object loadedInterstitial;
    String admobAppId;
    InterstitialListener interstitialListener;
    Object loadedRewarded;
    RewardedListener rewardedListener;
    /**
     * init sets this to false and initialize sets it to true; isAdReady reads it.
     */
    boolean started;
    protected Handler handler;
    /**
     * Shared by registerReceivers and attachListener. It gains the wifi state action only when
     * registerReceivers runs, so an activity attached before setUp is registered with a filter
     * that has no actions.
     */
    private IntentFilter wifiFilter = new IntentFilter();
    boolean testing = false;
    private boolean bannerEnabled = true;
    private boolean adsEnabled = true;
    private HandlerThread handlerThread;

    public static AdsManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // A second call does nothing, so the meta-data is read only once for this static instance.
        if (instance == null) {
            try {
                // If the package lookup fails, the catch logs it and instance stays null.
                Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                instance = new AdMobProvider();
                instance.started = false;
                instance.admobAppId = metaData.getString("ADMOB_APP_ID");
                instance.testing = metaData.getBoolean("IS_TESTING");
                // Testing builds shorten the pause between ads from 420 to 60 seconds, and because
                // the field is static this changes every later interval check.
                if (instance.testing) {
                    instance.adsEnabled = true;
                    intervalSeconds = 60;
                }
                // USE_BANNER is read only while ads are on; Bundle.getBoolean yields false for a
                // missing key, which turns banners off.
                if (instance.adsEnabled) {
                    instance.bannerEnabled = metaData.getBoolean("USE_BANNER");
                }
                Log.d(TAG, "Instance created!");
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Error loading meta-data -> " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public interface RewardedListener {
        void onRewardedUnavailable();

        void onRewardedShown();

        void onRewardedVideoAdClosed();

        void onRewarded(int amount, String type);

        Context getContext();
    }

    public interface InterstitialListener {
        void onInterstitialNotShown();

        void onInterstitialFailed();

        void onInterstitialAdClosed();

        void onInterstitialShown();

        Context getContext();
    }

    public abstract void setInterstitialListener(InterstitialListener listener);

    public abstract void setRewardedListener(RewardedListener listener);

    @Override
    public void onConnectivityChanged(boolean connected) {
        // Losing the network drops held ads. Reconnecting reloads both formats for listeners
        // that still have a context.
        if (!connected) {
            clearLoadedRewarded();
            clearLoadedInterstitial();
        }
        if (connected) {
            refreshRewarded();
            refreshInterstitial();
        }
    }

    public boolean isAdReady() {
        return this.adsEnabled && this.started;
    }

    public boolean isEnabled() {
        return this.adsEnabled;
    }

    public boolean isBannerEnabled() {
        return this.bannerEnabled;
    }

    /**
     * Nothing in this class sets adsEnabled back to true after init, so from here on isAdReady,
     * isEnabled and getBannerHeight all report ads off.
     */
    public void disableAds() {
        this.adsEnabled = false;
    }

    /**
     * Gives 0 when either ads or banners are off, so callers that size a layout from it reserve no
     * space; otherwise it gives adHeight.
     */
    public int getBannerHeight() {
        return (this.adsEnabled && this.bannerEnabled) ? this.adHeight : 0;
    }

    /**
     * Quits the looper and interrupts the thread, then drops the listeners and held ads; the next
     * ensureThread call starts a fresh thread.
     */
    public void destroy(BaseActivity activity) {
        if (this.handlerThread != null) {
            this.handlerThread.quit();
            this.handlerThread.interrupt();
            this.handlerThread = null;
        }
        this.interstitialListener = null;
        this.rewardedListener = null;
        this.loadedInterstitial = null;
        this.loadedRewarded = null;
    }

    public void detachListener(BaseActivity activity) {
        NetworkStateMonitor.getInstance().unregister(activity);
    }

    public void attachListener(BaseActivity activity) {
        NetworkStateMonitor.getInstance().register(activity, this.wifiFilter);
    }

    public void detachActivity(BaseActivity activity) {
        NetworkStateMonitor.getInstance().unregister(activity);
    }

    private void clearLoadedInterstitial() {
        this.loadedInterstitial = null;
    }

    void clearLoadedRewarded() {
        this.loadedRewarded = null;
    }

    /**
     * Adds the wifi state action, registers the filter with the context and subscribes this
     * manager, so that changes arrive in onConnectivityChanged.
     */
    private void registerReceivers(Context context) {
        this.wifiFilter.addAction("android.net.wifi.STATE_CHANGE");
        NetworkStateMonitor.getInstance().register(context, this.wifiFilter);
        NetworkStateMonitor.getInstance().addListener(this);
    }

    public abstract void loadInterstitial(Context context);

    /**
     * Reloads only when a listener is set and still returns a context, which loadInterstitial
     * needs; otherwise nothing happens.
     */
    private void refreshInterstitial() {
        if (this.interstitialListener != null && this.interstitialListener.getContext() != null) {
            loadInterstitial(this.interstitialListener.getContext());
        }
    }

    public abstract void loadRewarded(Context context);

    /**
     * Same guard as refreshInterstitial, for the rewarded format.
     */
    private void refreshRewarded() {
        if (this.rewardedListener != null && this.rewardedListener.getContext() != null) {
            loadRewarded(this.rewardedListener.getContext());
        }
    }

    /**
     * Integer division floors elapsed milliseconds to whole seconds: with the 420-second interval,
     * 419999 ms gives 419 and false, while 420000 ms gives 420 and true.
     */
    boolean isIntervalElapsed() {
        return (System.currentTimeMillis() - PurchaseStore.getInstance().getLong(PrefKey.LAST_TIME_AD)) / 1000 >= intervalSeconds;
    }

    /**
     * Uses the same floor to whole seconds as isIntervalElapsed, for callers that need the count
     * rather than the yes or no.
     */
    long secondsSinceLastAd() {
        return (System.currentTimeMillis() - PurchaseStore.getInstance().getLong(PrefKey.LAST_TIME_AD)) / 1000;
    }

    public abstract void showBanner(ViewGroup viewGroup, Context context, String adUnitId, BannerCallback bannerCallback);

    // Starts the ads thread, stores a first ad time if none is saved yet and listens for wifi changes.
    void setUp(Context context) {
        ensureThread();
        // Storing the current time when none is saved makes the first interval count from setUp.
        if (!PurchaseStore.getInstance().contains(PrefKey.LAST_TIME_AD)) {
            markAdShown();
        }
        registerReceivers(context);
    }

    public void initialize(Context context) {
        Log.i(TAG, "Iniciando AdsManager...");
        this.started = true;
    }

    /**
     * Resets the pacing clock that isIntervalElapsed and secondsSinceLastAd measure from.
     */
    void markAdShown() {
        PurchaseStore.getInstance().putLong(PrefKey.LAST_TIME_AD, System.currentTimeMillis());
    }

    /**
     * Sends AD_SHOW with a bundle holding the activity's simple class name and the given ad type.
     */
    void logAdShown(BaseActivity activity, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("activity", activity.getClass().getSimpleName());
        bundle.putString("ad_type", type);
        activity.trackEvent(AnalyticsEvent.AD_SHOW, bundle);
    }

    void ensureThread() {
        // Does nothing while a thread exists; otherwise it starts a thread named TAG and binds
        // handler to that thread's looper, so posted work runs off the main thread.
        if (this.handlerThread == null) {
            Log.d(TAG, "Starting Ads Thread...");
            this.handlerThread = new HandlerThread(TAG);
            this.handlerThread.start();
            this.handler = new Handler(this.handlerThread.getLooper());
        }
    }
}
