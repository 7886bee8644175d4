// Stand-in for ExoPlayer's DrmSessionManager (ExoPlayer is not served by Maven Central): the type a
// MediaSourceFactory takes; no member is called.
package drm;

public interface DrmSessionManager {
}
