/*
 * Serves banner, interstitial and rewarded ads through the Google Mobile Ads SDK, on top of
 * AdsManager. initialize reads test-device ids and ad unit ids from manifest meta-data and string
 * arrays, and must run before loadInterstitial or loadRewarded, which use those lists. Loads
 * finish in InterstitialLoadCallback or RewardedLoadCallback, which publish the ad in
 * loadedInterstitial or loadedRewarded. The show methods read those slots, and dismissal clears
 * them. Failed loads of all three ad types go through retryLoad into handleLoadError, which
 * decides whether a retry Runnable is posted, based on a per-type failure counter kept in this
 * class.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.ironsource.mediationsdk.IronSource;

import app.ui.BaseActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Proveedor de anuncios AdMob de Google
 */
class AdMobProvider extends AdsManager {

    /**
     * Rewarded unit ids as read in initialize; refillRewardedIds copies them into rewardedIdQueue
     * each time the queue runs dry.
     */
    private String[] rewardedIds;
    /**
     * Interstitial unit ids not yet given out; each activity class that first loads an
     * interstitial takes one off the end, so an id goes to at most one class.
     */
    private List interstitialIds;
    /**
     * Maps an activity's simple class name to the interstitial unit id it took from
     * interstitialIds.
     */
    private Map interstitialIdByContext = new HashMap();
    private Deque rewardedIdQueue = new ArrayDeque();
    int retryDelayMs;
    /**
     * Default cap on load attempts per ad type; handleLoadError raises it for network errors and
     * lowers it for invalid requests.
     */
    int maxRetries = 3;
    /**
     * Consecutive load failures per ad type, passed to handleLoadError as the attempt number; the
     * interstitial and rewarded counters go back to zero on a successful load.
     */
    int interstitialRetryCount = 0;
    int bannerRetryCount = 0;
    int rewardedRetryCount = 0;
    int loadFailureCount = 0;
    int showCount = 0;
    /**
     * Description of the last recognised error code; an unrecognised code is logged with whatever
     * description was set before.
     */
    String lastErrorMessage = "UNKNOWN";

    @Override
    public void showBanner(final ViewGroup parentContainer, final Context context, final String adUnitId, final BannerCallback bannerCallback) {
        if (!isBannerEnabled()) {
            return;
        }
        // One banner per container: if the first child is already an AdView, nothing is created. A
        // retry after a failed load gets past this check because the failed view was never added.
        if (parentContainer.getChildAt(0) instanceof AdView) {
            return;
        }
        final AdView adView = new AdView(context);
        adView.setAdSize(buildBannerSize(context, parentContainer));
        adView.setAdUnitId(adUnitId);
        // The listener keeps every argument so that a retry can call showBanner again with the
        // same values.
        adView.setAdListener(new BannerAdListener(this, context, parentContainer, adUnitId, bannerCallback, adView));
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Anchored adaptive size from the container width in dp. An unlaid-out container has width 0,
     * so 60% of the screen is used instead: 1080 px at density 2.75 gives 648 px, then 235 dp. The
     * context must be a BaseActivity.
     */
    private AdSize buildBannerSize(Context context, ViewGroup parentContainer) {
        BaseActivity activity = (BaseActivity) context;
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        float adWidthPixels = parentContainer.getWidth();
        if (adWidthPixels == 0f) {
            adWidthPixels = (float) (displayMetrics.widthPixels * 0.6);
        }

        int adWidth = (int) (adWidthPixels / displayMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    @Override
    public void initialize(Context context) {

        try {
            // The meta-data holds resource ids of string arrays, which are then resolved through
            // the app's resources.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            Bundle metaData = applicationInfo.metaData;
            int idsArrayId = metaData.getInt("ADMOB_TESTDEVICE_IDS");
            int namesArrayId = metaData.getInt("ADMOB_TESTDEVICE_NAMES");
            String[] ids = context.getResources().getStringArray(idsArrayId);
            String[] names = context.getResources().getStringArray(namesArrayId);
            // This default test id is replaced by the entry of ids whose name at the same index
            // equals Build.MODEL; the two arrays are paired by index.
            testDeviceId = metaData.getString("ADMOB_TESTDEVICE_ID");
            for (int i = 0; i < ids.length; i++) {
                if (names[i].equals(Build.MODEL)) {
                    testDeviceId = ids[i];
                    break;
                }
            }
            int interstitialIdsResId = metaData.getInt("INTERSTITIAL_IDS");
            this.interstitialIds = new ArrayList(Arrays.asList(context.getResources().getStringArray(interstitialIdsResId)));
            int rewardedIdsResId = metaData.getInt("REWARDED_IDS");
            this.rewardedIds = context.getResources().getStringArray(rewardedIdsResId);
            // Fills the rewarded queue once up front; nextRewardedId refills it later when it
            // empties.
            this.refillRewardedIds();

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag(), "Error loading meta-data -> ".concat(
                    e.getMessage()));
            e.printStackTrace();
        }

        // The test-device configuration is set before MobileAds.initialize below is called.
        if (testing) {
            List testDeviceIds = Arrays.asList(new String[]{ testDeviceId });
            RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
        }

        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Nothing to do once the SDK is ready
            }
        });

        setUp(context);
        super.initialize(context);
    }

    @Override
    public void destroy(BaseActivity activity) {
        // Clearing both slots lets the next loadInterstitial or loadRewarded get past their guards
        // instead of returning early.
        loadedInterstitial = null;
        loadedRewarded = null;
        super.destroy(activity);
    }

    @Override
    public void detachListener(BaseActivity activity) {
        super.detachListener(activity);
    }

    @Override
    public void attachListener(BaseActivity activity) {
        IronSource.onResume(activity);
        super.attachListener(activity);
    }

    private String logTag() {
        return AdsManager.TAG + "[AdMob]";
    }

    @Override
    public void loadInterstitial(final Context context) {
        // Only one interstitial is held at a time. Nothing loads while loadedInterstitial is set.
        if (context == null || loadedInterstitial != null) {
            return;
        }
        // Keyed by simple class name, so all instances of one activity class share a unit id.
        String className = context.getClass().getSimpleName();
        String adUnitId = ((String) interstitialIdByContext.get(className));

        // Each activity class keeps its own interstitial unit id
        if (adUnitId == null) {
            adUnitId = (String) interstitialIds.remove(interstitialIds.size() - 1);
            interstitialIdByContext.put(className, adUnitId);
        }


        final FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // loadedInterstitial is cleared first so the reload below gets past the guard in
                // loadInterstitial.
                loadedInterstitial = null;
                // With no listener set, no reload happens here, so the next load waits for another
                // call to loadInterstitial.
                if (interstitialListener != null) {
                    Context ctx = interstitialListener.getContext();
                    if (ctx != null) {
                        // The replacement ad starts loading before the listener hears
                        // onInterstitialAdClosed.
                        loadInterstitial(ctx);
                        interstitialListener.onInterstitialAdClosed();
                    }
                }
            }
        };
        // The result arrives in InterstitialLoadCallback, which stores the ad or hands the failure
        // to retryLoad.
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialLoadCallback(this, callback, context));
    }

    @Override
    public void loadRewarded(final Context context) {
        // Rewarded ads follow the same one-ad rule, using loadedRewarded.
        if (context == null || loadedRewarded != null) {
            return;
        }

        // Takes the next id from the rotating queue, so consecutive loads and retries cycle
        // through all rewarded ids.
        String adUnitId = nextRewardedId();

        final FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Dismissal frees the slot but, unlike the interstitial case, starts no new load
                // here.
                loadedRewarded = null;
                if (rewardedListener != null) {
                    rewardedListener.onRewardedVideoAdClosed();
                }
            }
            @Override
            public void onAdShowedFullScreenContent() {
                if (rewardedListener != null) {
                    rewardedListener.onRewardedShown();
                }
            }
        };
        RewardedAd.load(context, adUnitId, new AdRequest.Builder().build(), new RewardedLoadCallback(this, callback, context));
    }

    @Override
    public void setRewardedListener(RewardedListener listener) {
        Log.d(logTag(), "Se intentará mostrar anuncio de video.");
        this.rewardedListener = listener;
        RewardedAd rewardedAd = (RewardedAd) loadedRewarded;
        // isAdReady comes from AdsManager. If it passes but no rewarded ad is loaded, the listener
        // is told the ad is unavailable and a new load starts; if it fails, the listener is told
        // and nothing is loaded.
        if (isAdReady()) {
            if (rewardedAd != null) {
                // The listener's context must be an Activity here and a BaseActivity for
                // logAdShown below.
                rewardedAd.show((Activity) listener.getContext(), new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        // The reward goes to whichever listener is in the field when it is earned,
                        // not necessarily the one passed in here.
                        if (rewardedListener != null) {
                            rewardedListener.onRewarded(rewardItem.getAmount(), rewardItem.getType());
                        }
                    }
                });
                logAdShown((BaseActivity) listener.getContext(), "video");
                Log.d(logTag(), "Anuncio de video mostrado!");
            } else {
                listener.onRewardedUnavailable();
                if (listener.getContext() != null) {
                    loadRewarded(listener.getContext());
                }
            }
        } else {
            listener.onRewardedUnavailable();
        }
    }


    @Override
    public void setInterstitialListener(InterstitialListener listener) {
        Log.d(logTag(), "Se intentará mostrar anuncio intersticial, te: " + secondsSinceLastAd());
        this.interstitialListener = listener;
        InterstitialAd interstitialAd = (InterstitialAd) loadedInterstitial;
        // An interstitial is shown only when it is ready and the minimum interval since the last
        // ad has passed. markAdShown restarts that interval. Whenever nothing is shown, the
        // listener gets onInterstitialNotShown.
        if (isAdReady() && isIntervalElapsed()) {
            if (interstitialAd != null) {
                // The listener hears onInterstitialShown before show is called.
                listener.onInterstitialShown();
                interstitialAd.show((BaseActivity) listener.getContext());
                logAdShown((BaseActivity) listener.getContext(), "interstitial");
                markAdShown();
                Log.d(logTag(), "Anuncio intersticial mostrado!");
            } else {
                listener.onInterstitialNotShown();
                if (listener.getContext() != null) {
                    loadInterstitial(listener.getContext());
                }
            }
        } else {
            listener.onInterstitialNotShown();
        }
    }

    /**
     * ArrayDeque.push adds at the head and poll takes from the head, so ids come out in reverse
     * array order: with {a, b, c} loads use c, b, a, then the queue refills and starts again at c.
     * Returns null if rewardedIds was never read.
     */
    private String nextRewardedId() {
        if (rewardedIdQueue.isEmpty()) {
            refillRewardedIds();
        }
        return (String) rewardedIdQueue.poll();
    }

    private void refillRewardedIds() {
        if (rewardedIds != null) {
            for (String rewardedId : rewardedIds) {
                rewardedIdQueue.push(rewardedId);
            }
        }
    }


    /**
     * Shared entry for BannerAdListener, InterstitialLoadCallback and RewardedLoadCallback;
     * attempt is the failure count before the current failure was added.
     */
    static void retryLoad(AdMobProvider provider, Context context, int code, int attempt, Runnable runnable) {
        provider.handleLoadError(context, code, attempt, runnable);
    }

    private void handleLoadError(Context context, int code, int attempt, Runnable runnable) {
        boolean proceed = true;
        int maxAttempts = maxRetries;
        // Network errors allow up to 11 attempts, invalid requests are never retried, and other
        // codes use maxRetries. With the default of 3, failures numbered 0, 1 and 2 post a retry
        // and the fourth does not.
        switch (code) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                lastErrorMessage = "ERROR_CODE_INTERNAL_ERROR (Something happened internally; for instance, an invalid response was received from the ad server.)";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                lastErrorMessage = "ERROR_CODE_INVALID_REQUEST (The ad request was invalid; for instance, the ad unit ID was incorrect)";
                proceed = false;
                maxAttempts = 1;
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                lastErrorMessage = "ERROR_CODE_NETWORK_ERROR (The ad request was unsuccessful due to network connectivity)";
                maxAttempts = 11;
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                lastErrorMessage = "ERROR_CODE_NO_FILL (The ad request was successful, but no ad was returned due to lack of ad inventory.)";
                break;
        }
        Log.d(logTag(), "Error al intentar cargar anuncio: [" + code + ":" +  lastErrorMessage + "] ");
        // The Runnable is posted after retryDelayMs and then run on the UI thread of the context,
        // which must be a BaseActivity; a null context means no retry.
        if (proceed && context != null && attempt < maxAttempts) {
            ensureThread();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) context).runOnUiThread(runnable);
                }
            }, retryDelayMs);
        }
    }


}
