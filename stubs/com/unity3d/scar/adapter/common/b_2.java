// Stand-in for the Unity Ads SCAR adapter (not served by Maven Central): its ads error type
// (b_2, as the app names it), with the two errors the app raises.
package com.unity3d.scar.adapter.common;

import scar.AdConfigCallback;

public class b_2 {
    private final String message;

    private b_2(String message) {
        this.message = message;
    }

    /** The ad for this placement is not loaded, so it cannot be shown. */
    public static b_2 a(AdConfigCallback config) {
        return new b_2("Ad not loaded: " + config.getAdUnitId());
    }

    /** No query info was found for this placement, so no request can be built. */
    public static b_2 g(AdConfigCallback config) {
        return new b_2("No query info for ad: " + config.getAdUnitId());
    }

    @Override
    public String toString() {
        return message;
    }
}
