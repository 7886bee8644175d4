// Stand-in for the Unity Ads SCAR adapter (not served by Maven Central): the listener told when
// an ad has loaded.
package scar;

public interface AdEventListener {
    void onAdLoaded();
}
