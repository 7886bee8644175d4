/*
 * Lists the keys of the settings store. Each constant carries a default whose boxed type (Integer,
 * Long, String or Boolean) is fixed by the literal passed to it. The key is the constant's own
 * name, so renaming a constant changes its key, and values stored under the old name are no longer
 * read.
 */
package settings;

import java.util.Locale;

import android.view.View;

import app.settings.KeyedValue;

/**
 * Keys of the settings store, each with the default value read while the key is unset. The stored
 * key is the constant's name, as with PrefKey. The _TMP keys hold the setup in progress; the
 * plain ones the setup of the saved game.
 */
public enum GameSetting implements KeyedValue {
    BINGO_TYPE(75),
    BINGO_TYPE_TMP(75),
    GAME_MODE(0),
    GAME_MODE_TMP(0),
    /** Comma-separated pattern ids; "0" means none chosen yet. */
    BINGO_PATTERNS("0"),
    BINGO_PATTERNS_TMP("0"),
    GAME_SAVED("NONE"),
    WAIT_TIME_BETWEEN_BALLS(4000L),
    AUTOMATIC_MODE(true),
    LAST_BALLS(4),
    SOUND_ENABLED(true),
    SOUND_ENABLED_INGAME(true),
    BOARD_MARKERS_VISIBILITY(true),
    /**
     * This default is the platform's visibility int, not a boolean as the plain
     * BOARD_MARKERS_VISIBILITY default is.
     */
    BOARD_MARKERS_VISIBILITY_INGAME(View.VISIBLE),
    /** The device's language when the class was initialised. */
    LANGUAGE(Locale.getDefault().getLanguage()),
    /** The adapter name to restore after hosting; "" keeps the adapter's own name. */
    BT_ADAPTERNAME(""),
    ADS_WERE_REMOVED(false),
    BINGO_COINS(0),
    COUNT_TO_RATE1(0),
    COUNT_TO_RATE2(0),
    GOOGLE_PLAY_DIALOG_HIDDEN(false);

    private final Object value;

    private GameSetting(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String getKey() {
        return name();
    }
}
