// Stand-in for ExoPlayer's MediaPeriod (ExoPlayer is not served by Maven Central): the type a
// MediaSource creates and releases; no member is called.
package app.media;

/**
 * Empty; ExoPlayer's MediaPeriod declares prepare and more.
 */
public interface MediaPeriod {
}
