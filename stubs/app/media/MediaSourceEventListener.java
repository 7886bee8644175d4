// Stand-in for ExoPlayer's MediaSourceEventListener (ExoPlayer is not served by Maven Central):
// the listener type MediaSource takes; no member is called.
package app.media;

/**
 * Empty; ExoPlayer's listener has onLoadStarted and more.
 */
public interface MediaSourceEventListener {
}
