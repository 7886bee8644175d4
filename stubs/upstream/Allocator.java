// Stand-in for ExoPlayer's Allocator (ExoPlayer is not served by Maven Central): where a media
// period takes its buffers; no member is called.
package upstream;

public interface Allocator {
}
