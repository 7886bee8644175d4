/*
 * Shared load step for ad loaders: load turns the stored query info and the callback's ad string
 * into an AdRequest and hands it to the subclass's doLoad, or reports an error when there is no
 * query info.
 */
package app.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.AdInfo;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.b_2;
import com.unity3d.scar.adapter.common.d_2;

import scar.AdConfigCallback;
import scar.AdEventListener;
import scar.AdLoader;

public abstract class BaseAdLoader implements AdLoader {
    protected Context context;
    protected AdConfigCallback callback;
    protected QueryInfo queryInfo;
    protected d_2 errorReporter;

    public BaseAdLoader (Context context, AdConfigCallback callback, QueryInfo queryInfo, d_2 errorReporter) {
	this.context = context;
	this.callback = callback;
	this.queryInfo = queryInfo;
	this.errorReporter = errorReporter;
    }

    public void load (final AdEventListener adListener) {
	// Without query info no request can be built, so doLoad is skipped and only the error reporter
	// is told.
	if (queryInfo != null) {
	    AdInfo adInfo = new AdInfo(queryInfo, callback.getAdString());
	    AdRequest request = new AdRequest.Builder().setAdInfo(adInfo).build();
	    doLoad(adListener, request);
	} else {
	    errorReporter.handleError(b_2.g(callback));
	}
    }

    protected abstract void doLoad (AdEventListener adListener, AdRequest request);
}
