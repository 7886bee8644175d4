/*
 * Sends analytics events to the log through two trackEvent overloads, where the one-argument form
 * passes null data. It also registers the ads manager's listener on resume and removes it on
 * pause.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import analytics.TrackedEvent;
import app.ads.AdsManager;

/**
 * Base of every screen that shows ads. It keeps the ads manager's network listener registered
 * while the screen is in front, and it is the app's analytics sink: tracked events are written to
 * the log.
 */
public class BaseActivity extends FragmentActivity {
    private static final String ANALYTICS_TAG = "Analytics";

    public void trackEvent(TrackedEvent event) {
        trackEvent(event, null);
    }

    public void trackEvent(TrackedEvent event, Bundle data) {
        // With no data, only the description is logged; with a bundle, a space and the bundle's
        // string form follow.
        Log.d(ANALYTICS_TAG, event.getDescription() + (data == null ? "" : " " + data));
    }

    public AdsManager getAdsManager() {
        return AdsManager.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same null check in onPause keeps attach and detach paired.
        if (getAdsManager() != null) {
            getAdsManager().attachListener(this);
        }
    }

    @Override
    protected void onPause() {
        if (getAdsManager() != null) {
            getAdsManager().detachListener(this);
        }
        super.onPause();
    }
}
