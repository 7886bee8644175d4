// Stand-in for the Unity Ads SCAR adapter (not served by Maven Central): its interstitial ad
// listener wrapper (g_2, as the app names it).
package com.unity3d.scar.adapter.common;

public interface g_2 {
    void onAdLoaded();

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();
}
