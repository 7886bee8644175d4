// Stand-in for ExoPlayer's DrmSessionEventListener (ExoPlayer is not served by Maven Central): the
// listener type MediaSource takes; no member is called.
package com.google.android.exoplayer2.drm;

public interface DrmSessionEventListener {
}
