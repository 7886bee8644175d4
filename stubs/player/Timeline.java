// Stand-in for ExoPlayer's Timeline (ExoPlayer is not served by Maven Central): the structure a
// MediaSource reports; no member is called.
package player;

public abstract class Timeline {
}
