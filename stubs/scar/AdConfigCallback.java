// Stand-in for the Unity Ads SCAR adapter (not served by Maven Central): the metadata of one ad
// placement.
package scar;

public interface AdConfigCallback {
    String getAdUnitId();

    String getAdString();
}
