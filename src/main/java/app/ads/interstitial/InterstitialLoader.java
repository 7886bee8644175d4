/*
 * Loads and shows one Google Mobile Ads interstitial. The constructor creates the ad with the
 * callback's ad unit id and a bridge that relays its events. doLoad attaches both listeners before
 * requesting, and showAd displays the ad only once it has loaded.
 */
package app.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.b_2;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.g_2;

import scar.AdConfigCallback;
import scar.AdEventListener;

public class InterstitialLoader extends BaseAdLoader {
    private InterstitialAd interstitial;
    private AdListenerBridge loadingAdListenerBridge;

    public InterstitialLoader (Context context, QueryInfo queryInfo, AdConfigCallback callback, d_2 errorReporter, g_2 listenerWrapper) {
	super(context, callback, queryInfo, errorReporter);
	interstitial = new InterstitialAd(context);

	interstitial.setAdUnitId(callback.getAdUnitId());
	loadingAdListenerBridge = new AdListenerBridge(interstitial, listenerWrapper);
    }

    @Override
    public void showAd (Activity activity) {
	// Showing before the load completes is reported as an error and not attempted.
	if (interstitial.isLoaded()) {
	    interstitial.show();
	} else {
	    errorReporter.handleError(b_2.a(callback));
	}
    }

    @Override
    public void doLoad (AdEventListener adEventListener, AdRequest adRequest) {
	// Both listeners are set before loadAd so the load result reaches them; the forward listener
	// is replaced on each load.
	interstitial.setAdListener(loadingAdListenerBridge.getAdListener());
	loadingAdListenerBridge.setForwardListener(adEventListener);
	interstitial.loadAd(adRequest);
    }
}
