/*
 * Finishes one interstitial load: success stores the ad in the provider's slot, resets its retry
 * counter and attaches the dismiss callback, while failure goes to retryLoad with an
 * InterstitialRetry.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    final AdMobProvider provider;
    final FullScreenContentCallback callback;
    final Context context;

    InterstitialLoadCallback(AdMobProvider provider, FullScreenContentCallback callback, Context context) {
        super();
        this.provider = provider;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        provider.loadedInterstitial = interstitialAd;
        provider.interstitialRetryCount = 0;
        interstitialAd.setFullScreenContentCallback(callback);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        AdsManager.InterstitialListener listener = provider.interstitialListener;
        // The listener hears onInterstitialFailed only for the first failure of a run, while the
        // counter is still 0; later failures in that run retry silently.
        if (listener != null && provider.interstitialRetryCount == 0) {
            listener.onInterstitialFailed();
        }
        AdMobProvider.retryLoad(provider, context, loadAdError.getCode(), provider.interstitialRetryCount++, new InterstitialRetry(this));
    }
}
