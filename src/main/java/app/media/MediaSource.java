package app.media;

import analytics.PlayerId;

import android.os.Handler;

import com.google.android.exoplayer2.drm.DrmSessionEventListener;

import drm.DrmSessionManager;

import player.MediaItem;
import player.Timeline;

import upstream.Allocator;
import upstream.LoadErrorHandlingPolicy;
import upstream.TransferListener;

/**
 * Provides media to a player: a {@link Timeline} describing the structure of the media, and a
 * {@link MediaPeriod} for each period in that timeline.
 */
public interface MediaSource {

  /** Factory for creating {@link MediaSource MediaSources} from {@link MediaItem MediaItems}. */
  interface MediaSourceFactory {

    /**
     * Creates a {@link MediaSource} for the given {@link MediaItem}.
     *
     * @param mediaItem The media item to build a source for.
     * @return The created media source.
     */
    MediaSource createMediaSource(MediaItem mediaItem);

    /**
     * Sets the {@link DrmSessionManager} to use for all media items.
     *
     * @param drmSessionManager The drm session manager used for all media items.
     * @return A factory.
     */
    MediaSourceFactory setDrmSessionManager(DrmSessionManager drmSessionManager);

    /**
     * Sets the {@link LoadErrorHandlingPolicy} to use for all media items.
     *
     * @param loadErrorHandlingPolicy The load error handling policy for all media items.
     * @return A factory.
     */
    MediaSourceFactory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy);
  }

  /** Listener for source events. */
  interface SourceInfoListener {

    /**
     * Called with the {@link Timeline} of the source.
     *
     * @param source The source.
     * @param timeline The source's timeline.
     */
    void onSourceInfoRefreshed(MediaSource source, Timeline timeline);
  }

  /** Identifier of a media period of a {@link MediaSource}. */
  final class MediaSourcePeriodId extends MediaPeriodId {

    /**
     * Equality comes only from the five MediaPeriodId fields, so this id equals a plain
     * MediaPeriodId with the same values.
     */
    public MediaSourcePeriodId(Object periodUid) {
      super(periodUid);
    }

    public MediaSourcePeriodId(Object periodUid, long windowSequenceNumber) {
      super(periodUid, windowSequenceNumber);
    }

    /**
     * The third argument is stored as nextAdGroupIndex.
     */
    public MediaSourcePeriodId(Object periodUid, long windowSequenceNumber, int nextAdGroupIndex) {
      super(periodUid, windowSequenceNumber, nextAdGroupIndex);
    }

    /**
     * nextAdGroupIndex is -1 for an ad id.
     */
    public MediaSourcePeriodId(
        Object periodUid, int adGroupIndex, int adIndex, long windowSequenceNumber) {
      super(periodUid, adGroupIndex, adIndex, windowSequenceNumber);
    }

    /**
     * Copies every field of any MediaPeriodId, so a base id returned by withPeriodUid can be
     * rewrapped as this type.
     */
    public MediaSourcePeriodId(MediaPeriodId mediaPeriodId) {
      super(mediaPeriodId);
    }

    /**
     * Returns a media period id equal to this one except for the specified {@code periodUid}, which
     * replaces the existing one.
     *
     * @return A media period id for the specified {@code periodUid}.
     */
    public MediaSourcePeriodId withSourcePeriodUid(Object periodUid) {
      // Always allocates, even when the uid is unchanged and the base method returned this
      // instance. The result equals this but is never the same object.
      return new MediaSourcePeriodId(super.withPeriodUid(periodUid));
    }

  }

  /**
   * Prepares the source and registers a caller to receive its timeline.
   *
   * @param mediaSourceCaller The caller.
   * @param mediaTransferListener The transfer listener to be informed of media data transfers.
   * @param playerId The {@link PlayerId} of the player that uses this source.
   */
  void prepareSource(
      SourceInfoListener mediaSourceCaller,
      TransferListener mediaTransferListener,
      PlayerId playerId);

  /** Throws any pending error encountered while loading or refreshing source information. */
  void maybeThrowSourceInfoRefreshError();

  /**
   * Enables the source for the given caller.
   *
   * @param mediaSourceCaller The source caller.
   */
  void enableSource(SourceInfoListener mediaSourceCaller);

  /**
   * Returns a {@link MediaPeriod} for the period with the specified {@link MediaSourcePeriodId}.
   *
   * @param id The identifier of the period.
   * @param allocator An {@link Allocator} from which to obtain media buffer allocations.
   * @param startPositionUs The expected start position, in microseconds.
   * @return A {@link MediaPeriod}.
   */
  MediaPeriod createPeriod(MediaSourcePeriodId id, Allocator allocator, long startPositionUs);

  /**
   * Releases the period.
   *
   * @param mediaPeriod The period to release.
   */
  void releasePeriod(MediaPeriod mediaPeriod);

  /**
   * Disables the source for the given caller.
   *
   * @param mediaSourceCaller The source caller.
   */
  void disableSource(SourceInfoListener mediaSourceCaller);

  /** Releases the source for the given caller. */
  void releaseSource(SourceInfoListener mediaSourceCaller);

  /**
   * Registers a listener for DRM events generated from this source.
   *
   * @param handler A handler for the event listener.
   * @param eventListener The event listener.
   */
  void addDrmEventListener(Handler handler, DrmSessionEventListener eventListener);

  /**
   * Removes a previously registered listener for DRM events generated from this source.
   *
   * @param eventListener The previously registered event listener.
   */
  void removeDrmEventListener(DrmSessionEventListener eventListener);

  /** Returns the initial timeline of this source; {@code null} by default. */
  default Timeline getInitialTimeline() {
    // Implementations with no timeline up front keep this null default, so callers must check for
    // null.
    return null;
  }

  /** Returns the {@link MediaItem} for this source. */
  MediaItem getMediaItem();

  /** Returns {@code true} by default. */
  default boolean isSingleWindow() {
    // Implementations that expose more than one window must override this.
    return true;
  }

  /**
   * Adds a {@link MediaSourceEventListener} to the media source.
   *
   * @param handler A handler on which listener events are received.
   * @param eventListener The listener to be added.
   */
  void addEventListener(Handler handler, MediaSourceEventListener eventListener);

  /**
   * Removes a {@link MediaSourceEventListener} from the media source.
   *
   * @param eventListener The listener to be removed.
   */
  void removeEventListener(MediaSourceEventListener eventListener);

}
