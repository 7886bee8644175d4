// Stand-in for the Unity Ads SCAR adapter (not served by Maven Central): its ads error handler
// (d_2, as the app names it).
package com.unity3d.scar.adapter.common;

public interface d_2 {
    void handleError(b_2 error);
}
