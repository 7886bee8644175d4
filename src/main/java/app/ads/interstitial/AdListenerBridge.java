/*
 * Relays interstitial ad events from the Google Mobile Ads listener to a callback, and on a
 * successful load also to an optional forward listener. The loader installs getAdListener on its
 * ad and sets the forward listener before each load.
 */
package app.ads.interstitial;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.scar.adapter.common.g_2;

import scar.AdEventListener;

public class AdListenerBridge {
    private InterstitialAd interstitialAd;
    private g_2 callback;
    private AdEventListener forwardListener;
    private AdListener adListener = new AdListener() {

	@Override
	public void onAdClicked () {
	    callback.onAdClicked();
	}

	@Override
	public void onAdClosed () {
	    callback.onAdClosed();
	}

	@Override
	public void onAdLoaded () {
	    callback.onAdLoaded();
	    // The forward listener is optional, so loads proceed without one; callback is called with
	    // no check and must be non-null.
	    if (forwardListener != null) {
		forwardListener.onAdLoaded();
	    }
	}

	@Override
	public void onAdOpened () {
	    callback.onAdOpened();
	}
    };

    public AdListenerBridge (InterstitialAd interstitialAd, g_2 callback) {
	this.interstitialAd = interstitialAd;
	this.callback = callback;
    }

    public AdListener getAdListener () {
	return adListener;
    }

    public void setForwardListener (AdEventListener adEventListener) {
	this.forwardListener = adEventListener;
    }
}
