/*
 * Lets a screen react once its banner ad is shown.
 */
package app.ads;

/**
 * Told by BannerAdListener once a banner has been added to its container. Screens that do not
 * care about it keep the empty default.
 */
public interface BannerCallback {
    default void onBannerLoaded() {
    }
}
