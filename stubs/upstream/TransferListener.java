// Stand-in for ExoPlayer's TransferListener (ExoPlayer is not served by Maven Central): told of
// media data transfers; no member is called.
package upstream;

public interface TransferListener {
}
