// Stand-in for ExoPlayer's PlayerId (ExoPlayer is not served by Maven Central): the player a
// MediaSource is prepared for; no member is called.
package analytics;

/**
 * Empty; ExoPlayer's PlayerId has UNSET.
 */
public final class PlayerId {
}
