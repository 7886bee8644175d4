// Stand-in for ExoPlayer's MediaItem (ExoPlayer is not served by Maven Central): what a
// MediaSource plays; no member is called.
package player;

public final class MediaItem {
}
