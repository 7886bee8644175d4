package app.media;

/**
 * Identifies a media period by the uid of its period, its position within an ad group and the
 * sequence number of its window.
 *
 * <p>Fields that do not apply are set to -1.
 */
public class MediaPeriodId {

  /** The unique object identifying the period of this media period. */
  public final Object periodUid;
  /** The sequence number of the window this period is part of, or -1. */
  public final long windowSequenceNumber;
  /** The index of the next ad group, or -1. */
  public final int nextAdGroupIndex;
  /** The index of the ad group, or -1 if this media period is not an ad. */
  public final int adGroupIndex;
  /** The index of the ad in its ad group, or -1 if this media period is not an ad. */
  public final int adIndex;

  /** Creates a media period identifier for the specified period uid. */
  public MediaPeriodId(Object periodUid) {
    // Leaves the ad group, ad and next ad group indices at -1, so this id is not an ad.
    this(periodUid, /* windowSequenceNumber= */ -1L);
  }

  /** Creates a media period identifier for the specified period uid and window sequence number. */
  public MediaPeriodId(Object periodUid, long windowSequenceNumber) {
    this(
        periodUid,
        /* adGroupIndex= */ -1,
        /* adIndex= */ -1,
        windowSequenceNumber,
        /* nextAdGroupIndex= */ -1);
  }

  /**
   * Creates a media period identifier for the specified period uid, window sequence number and
   * index of the next ad group.
   */
  public MediaPeriodId(Object periodUid, long windowSequenceNumber, int nextAdGroupIndex) {
    // Identifies content that is not an ad but is followed by the ad group at nextAdGroupIndex.
    this(periodUid, -1, -1, windowSequenceNumber, nextAdGroupIndex);
  }

  /** Creates a media period identifier that identifies an ad within an ad group. */
  public MediaPeriodId(Object periodUid, int adGroupIndex, int adIndex, long windowSequenceNumber) {
    this(periodUid, adGroupIndex, adIndex, windowSequenceNumber, -1);
  }

  /**
   * Copies all five fields, so a subclass can rewrap an existing id without changing equality.
   */
  protected MediaPeriodId(MediaPeriodId mediaPeriodId) {
    periodUid = mediaPeriodId.periodUid;
    adGroupIndex = mediaPeriodId.adGroupIndex;
    adIndex = mediaPeriodId.adIndex;
    windowSequenceNumber = mediaPeriodId.windowSequenceNumber;
    nextAdGroupIndex = mediaPeriodId.nextAdGroupIndex;
  }

  private MediaPeriodId(
      Object periodUid,
      int adGroupIndex,
      int adIndex,
      long windowSequenceNumber,
      int nextAdGroupIndex) {
    this.periodUid = periodUid;
    this.adGroupIndex = adGroupIndex;
    this.adIndex = adIndex;
    this.windowSequenceNumber = windowSequenceNumber;
    this.nextAdGroupIndex = nextAdGroupIndex;
  }

  /**
   * Returns a media period id equal to this one except for the specified {@code periodUid}, which
   * replaces the existing one.
   *
   * @return A media period id for the specified {@code periodUid}.
   */
  public MediaPeriodId withPeriodUid(Object periodUid) {
    // Returns this instance when the uid is already equal, so callers cannot count on a new
    // object. periodUid must be non-null here and in equals and hashCode, which call methods on
    // it.
    return this.periodUid.equals(periodUid)
        ? this
        : new MediaPeriodId(
            periodUid, adGroupIndex, adIndex, windowSequenceNumber, nextAdGroupIndex);
  }

  /** Returns whether this {@link MediaPeriodId} identifies an ad. */
  public boolean isAd() {
    // Only adGroupIndex decides this; adIndex is not consulted.
    return adGroupIndex != -1;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Any MediaPeriodId subclass with the same five fields compares equal.
    if (!(obj instanceof MediaPeriodId)) {
      return false;
    }
    MediaPeriodId mediaPeriodId = (MediaPeriodId) obj;
    return periodUid.equals(mediaPeriodId.periodUid)
        && adGroupIndex == mediaPeriodId.adGroupIndex
        && adIndex == mediaPeriodId.adIndex
        && windowSequenceNumber == mediaPeriodId.windowSequenceNumber
        && nextAdGroupIndex == mediaPeriodId.nextAdGroupIndex;
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + periodUid.hashCode();
    result = 31 * result + adGroupIndex;
    result = 31 * result + adIndex;
    // Only the low 32 bits of the sequence number are hashed, so 1 and 4294967297 hash alike;
    // equals still tells them apart.
    result = 31 * result + (int) windowSequenceNumber;
    result = 31 * result + nextAdGroupIndex;
    return result;
  }
}
