/*
 * Gives every screen shortcuts to the process-wide managers and to the host's toolbars. Each is
 * looked up at call time rather than kept. getGameActivity casts the host, so the toolbar getters
 * need an attached BaseGameActivity. logEvent instead checks for a host and drops the event when
 * there is none.
 */
package ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dranorex.customapp.customviews.CmFooterToolbar;
import com.dranorex.customapp.customviews.CmHeaderToolbar;

import analytics.TrackedEvent;
import app.ads.AdsManager;
import base.BaseGameActivity;
import bingo.manager.BingoTheme;
import bingo.manager.GameManager;
import db.PurchaseStore;

/**
 * Base of the screens shown in a BaseGameActivity: the shared managers, the host's toolbars and
 * the analytics and interstitial hooks. The interstitial callbacks do nothing unless a screen
 * overrides them.
 */
public class BaseFragment extends Fragment {
    /**
     * Bound to the main looper, so any work posted here runs on the UI thread, whichever thread
     * posts it.
     */
    protected final Handler uiHandler = new Handler(Looper.getMainLooper());

    public BaseGameActivity getGameActivity() {
        // Null while detached; throws ClassCastException if the host is some other kind of
        // activity.
        return (BaseGameActivity) getActivity();
    }

    public GameManager getGameManager() {
        return GameManager.getInstance();
    }

    public BingoTheme getBingoTheme() {
        return BingoTheme.getInstance();
    }

    public PurchaseStore getSettingsStore() {
        return PurchaseStore.getInstance();
    }

    public AdsManager getAdsManager() {
        return AdsManager.getInstance();
    }

    public CmHeaderToolbar getHeaderToolbar() {
        // Needs an attached host: with none, getGameActivity is null and this call fails.
        return getGameActivity().getHeaderToolbar();
    }

    public CmFooterToolbar getFooterToolbar() {
        return getGameActivity().getFooterToolbar();
    }

    public void logEvent(TrackedEvent event) {
        logEvent(event, null);
    }

    /**
     * Dropped while the fragment is not attached to an activity.
     */
    public void logEvent(TrackedEvent event, Bundle data) {
        if (getGameActivity() != null) {
            getGameActivity().trackEvent(event, data);
        }
    }

    /**
     * Shows an interstitial now if one is due, otherwise reports onInterstitialNotShown at once.
     */
    public void registerInterstitialListener(AdsManager.InterstitialListener listener) {
        getAdsManager().setInterstitialListener(listener);
    }

    public void onInterstitialNotShown() {
    }

    public void onInterstitialFailed() {
    }

    public void onInterstitialShown() {
    }

    public void onInterstitialAdClosed() {
    }

    /**
     * Called by the host activity when its header or fragment container changes size.
     */
    public void onLayoutChanged() {
    }
}
