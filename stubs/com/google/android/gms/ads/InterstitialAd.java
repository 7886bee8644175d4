// Stand-in for Google Mobile Ads (play-services-ads, not served by Maven Central): the legacy
// InterstitialAd (SDK 19.x and older). A load and a show report to the AdListener on the main
// thread; a shown ad is closed on the next turn of the main loop, as if the user closed it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike the real InterstitialAd, which throws IllegalStateException when no ad unit id is
     * set, this stub reports that case to the listener as an invalid request.
     */
    public void loadAd(final AdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LoadAdError error = request.check(context, adUnitId);
                loaded = error == null;
                if (adListener == null) {
                    return;
                }
                if (error != null) {
                    adListener.onAdFailedToLoad(error);
                } else {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
