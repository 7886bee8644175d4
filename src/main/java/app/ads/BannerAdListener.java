/*
 * Receives the result of one banner load. A failure is passed to retryLoad with a BannerRetry, and
 * a success attaches the AdView to its container and reports the banner height back to the
 * provider.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.ui.BaseActivity;

import app.android.util.ArrayUtils;

class BannerAdListener extends AdListener {

    final AdMobProvider provider;
    final Context context;
    final ViewGroup group;
    final String unitId;
    final BannerCallback callback;
    final AdView view;

    BannerAdListener(AdMobProvider provider, Context context, ViewGroup group, String unitId, BannerCallback callback, AdView view) {
        super();
        this.provider = provider;
        this.context = context;
        this.group = group;
        this.unitId = unitId;
        this.callback = callback;
        this.view = view;
    }

    // Callback when an ad fails to load.
    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
         // The counter is read before it is incremented, so the first failure reaches
         // handleLoadError as attempt 0.
         AdMobProvider.retryLoad(provider, context, loadAdError.getCode(), provider.bannerRetryCount++, new BannerRetry(this));
    }

    // Callback when an ad is loaded into the ad view.
    @Override
    public void onAdLoaded() {
        // A view that already has a parent is not added a second time.
        if (view.getParent() != null) {
            return;
        }
        if (group.getVisibility() == View.GONE) {
            group.setVisibility(View.VISIBLE);
        }
        // On a television device the banner can neither take focus nor be clicked.
        if(ArrayUtils.isTelevision((BaseActivity) context)){
            view.setFocusable(false);
            view.setClickable(false);
        }
        group.addView(view);
        // Stores the banner height in pixels in the provider's adHeight.
        provider.adHeight = view.getAdSize().getHeightInPixels(context);
        if(callback != null){
            callback.onBannerLoaded();
        }
    }
}
