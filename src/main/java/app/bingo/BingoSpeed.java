package app.bingo;

import app.resources.ids.StringIds;

import bingo.manager.BingoTheme;

/**
 * Sound speeds with their durations and label resources.
 */
public enum BingoSpeed {

     /**
      * Durations step down by 1500 from 7000 to 1000.
      */
     VERY_SLOW(7000L, StringIds.SPEED_VERY_SLOW), SLOW(5500L, StringIds.SPEED_SLOW), NORMAL(4000L, StringIds.SPEED_NORMAL),
     FAST(2500L, StringIds.SPEED_FAST), VERY_FAST(1000L, StringIds.SPEED_VERY_FAST);

    /**
     * Returns the speed of the given duration, {@link #VERY_FAST} if none matches.
     *
     * @return the speed
     */
    public static BingoSpeed fromDuration(long duration) {
        // Matches exact durations only. Any unlisted value, such as 3000, falls back to VERY_FAST.
        BingoSpeed speed = VERY_SLOW;
        if (duration == speed.duration) return speed;
        speed = SLOW;
        if (duration == speed.duration) return speed;
        speed = NORMAL;
        if (duration == speed.duration) return speed;
        speed = FAST;
        if (duration == speed.duration) return speed;
        return VERY_FAST;
    }

    /** The duration. */
    private final long duration;
    /** The label string resource id. */
    private final int labelRes;

    /**
     * Constructor for sound speed.
     *
     * @param duration the sound speed duration
     * @param labelRes the label string resource id
     */
    BingoSpeed(long duration, int labelRes) {
        this.duration = duration;
        this.labelRes = labelRes;
    }

    /**
     * Returns the speed duration.
     *
     * @return the duration
     */
    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        // The label comes from the theme's current context and locale. Use name() rather than this
        // as a stable key.
        return BingoTheme.getInstance().getContext().getString(labelRes);
    }
}
