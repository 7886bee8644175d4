/*
 * Finishes one rewarded load: success publishes the ad in loadedRewarded and resets the rewarded
 * retry counter, and failure is handed to retryLoad with a RewardedRetry without telling the
 * rewarded listener.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

class RewardedLoadCallback extends RewardedAdLoadCallback {

  final AdMobProvider provider;
  final FullScreenContentCallback callback;
  final Context context;

  RewardedLoadCallback(AdMobProvider provider, FullScreenContentCallback callback, Context context) {

    super();
    this.provider = provider;
    this.callback = callback;
    this.context = context;

    }

  @Override
  public void onAdLoaded(RewardedAd rewardedAd) {
    // The content callback is attached before the ad is published in loadedRewarded. A successful
    // load resets the retry counter.
    rewardedAd.setFullScreenContentCallback(callback);
    provider.loadedRewarded = rewardedAd;
    provider.rewardedRetryCount = 0;
  }

  @Override
  public void onAdFailedToLoad(LoadAdError loadAdError) {

    // As with banners, the counter is passed before it is incremented, so the first failure is
    // attempt 0.
    AdMobProvider.retryLoad(provider, context, loadAdError.getCode(), provider.rewardedRetryCount++, new RewardedRetry(this));

  }
}
