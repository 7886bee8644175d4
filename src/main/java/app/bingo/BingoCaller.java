package app.bingo;

import android.content.Context;
import android.util.Log;

import app.resources.ids.StringIds;

import audio.MusicalBox;

import bingo.game.BingoBall;
import bingo.manager.BingoListener;

import db.PurchaseStore;

import settings.GameSetting;
import settings.LanguageSetting;

import sound.SoundManager;

import java.util.Locale;

/**
 * Base bingo caller that plays the game messages and the called balls.
 */
public abstract class BingoCaller extends MusicalBox {

    /** The settings store. */
    private static final PurchaseStore store;

    static {
        // Loaded once when the class loads and shared by every caller instance.
        store = PurchaseStore.getInstance();
    }

    /**
     * The current language.
     */
    private String language;
    /**
     * The current valid state of the bingo caller.
     */
    private boolean valid;
    /**
     * Indicates that the pause message has to be played.
     */
    private boolean paused;
    /**
     * Indicates that a bingo was reached, and the message is pending.
     */
    private boolean bingoReached;
    /**
     * Indicates that a correct bingo message has to be played.
     */
    private boolean correctBingo;
    /**
     * Indicates that a bad bingo message has to be played.
     */
    private boolean badBingo;
    /**
     * Indicates that a empty card message has to be played.
     */
    private boolean emptyCard;
    /**
     * The context used to load the strings.
     */
    private Context context;
    /**
     * The current ball.
     */
    private BingoBall currentBall;
    /**
     * The listener where the events are triggered.
     */
    private BingoListener listener;

    /**
     * Constructor.
     *
     * @param ctx  the context where to play the sound files
     * @param callback the call back
     */
    protected BingoCaller(Context ctx, Callback callback)
    {
        super(ctx, callback);
        // The caller starts invalid until a ball is queued, and language stays unset until a
        // locale loads.
        this.valid = false;
        this.paused = false;
        this.bingoReached = false;
        this.correctBingo = false;
        this.badBingo = false;
        this.emptyCard = false;
        this.context = ctx;
    }

    /**
     * Loads the string identified by the provided resource id.
     *
     * @param strId the string id
     * @return the string
     */
    private String loadString(int strId) {
        return context.getString(strId);
    }

    /**
     * Loads the locale of the given setting, its alternative locale or the default one.
     *
     * @param setting the language setting
     * @return true if one of the languages could be loaded
     */
    public boolean isLocaleSupported(LanguageSetting setting) {
        // Tries the locales in order and stops at the first that loads, so language is taken from
        // that locale.
        return loadLocale(setting.getLocale()) || loadLocale(setting.getAlternativeLocale()) || loadDefaultLocale();
    }

    /**
     * Clears the bingo reached flag and plays the pending sounds.
     */
    public void resetAfterBingo() {
        // The flag is cleared before replaying, so the bingo-reached message is not queued again
        // by playPending.
        this.bingoReached = false;
        clearQueue();
        playPending();
    }

    /**
     * Marks the bingo caller as invalid.
     */
    public void markInvalid() {
        this.valid = false;
    }

    /**
     * Builds the resource id using the provided resource key and the current value number.
     *
     * @param phoneticKey   the phonetic key base
     * @param value the value number
     * @return the resource id
     */
    public String buildResourceKey(String phoneticKey, int value) {
        // A "#" key means no phonetic prefix. For example, ("B", 12) with language "en" gives
        // "B12_en", and ("#", 12) gives "12_en".
        return (("#".equals(phoneticKey)) ? "" : phoneticKey) + value + "_" + language;
    }

    /**
     * Returns the language of this bingo caller.
     *
     * @return the language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Indicates if the bingo caller is valid or not. This is done after checking a ball or a number.
     *
     * @return true if the bingo caller is correct
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Indicates if a bad bingo message was requested.
     *
     * @return true if a bad bingo message was requested
     */
    public boolean isBadBingo() {
        return badBingo;
    }

    /**
     * Resets all bingo caller control flags.
     */
    public void resetFlags() {
        clearQueue();
        this.paused = false;
        this.bingoReached = false;
        this.emptyCard = false;
        this.badBingo = false;
        this.correctBingo = false;
    }

    /**
     * Sets the context to be used by the bingo caller.
     *
     * @param context to be used by the bingo caller
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Sets the bingo listener.
     *
     * @param listener the listener to set
     */
    public void setListener(BingoListener listener) {
        this.listener = listener;
    }

    /**
     * Stops sounds played by this caller and deletes pending once.
     */
    public void stopSound() {
        // && binds tighter than ||. A STOP delay is scheduled only when no message flag is set or
        // a bad bingo is pending, and only if something is playing or pending.
        if (!emptyCard && !correctBingo && !bingoReached || badBingo) {
            if (isPlaying()||paused || valid || badBingo) {
                resetFlags();
                stopPlayback();
                scheduleDelay(0L, "STOP");
            }
        } else {
            resetFlags();
            stopPlayback();
        }
    }

    /**
     * Plays the ball letter phonetic and number if necessary.
     *
     * @param ball the ball to check
     */
    public boolean checkBall(BingoBall ball) {
        currentBall = ball;
        // currentBall is always updated, but valid is recomputed only when in-game sound is on and
        // the box is ready.
        if (store.getBoolean(GameSetting.SOUND_ENABLED_INGAME) && isReady()) {
            // checks the current ball and plays it through the musical box
            valid = true;
            char letter = ball.getLetter();
            // '#' marks a ball without a letter, so no letter sound or pause is queued.
            if (letter != '#') {
                valid &= queueSound(ball.getLetterPrefix(), "BALL_LETTER");
                valid &= addPause(200L);
            }
            checkBallNumber();
        }
        return valid;
    }

    /**
     * Plays the ball number based on the ball got.
     */
    public void checkBallNumber() {
        // Relies on currentBall from checkBall and does nothing once a step has failed.
        if (valid) {
            int ballNumber = currentBall.getNumber();
            String numberText = currentBall.getNumberText();
            boolean isGrouped;
            if (currentBall.getLetter() == '#') {
                // Spanish only. Letterless balls 60 to 79, and lettered balls 61 to 65 and 71 to
                // 75, are grouped.
                isGrouped = "es".equals(language) && ballNumber > 59 && ballNumber < 80;
            } else {
                isGrouped = "es".equals(language) &&
                        (ballNumber > 60 && ballNumber < 66 || ballNumber > 70 && ballNumber < 76);
            }
            // A grouped number is queued whole, then digit by digit. For example, 72 gives "72", a
            // pause, "7", "2". The number text must have at least two characters.
            if (isGrouped) {
                valid &= queueSound(numberText, "BALL_NUMBER_");
                valid &= addPause(200L);
                valid &= queueSound("" + numberText.charAt(0), "DIGIT_1");
                valid &= queueSound("" + numberText.charAt(1), "DIGIT_2");
            } else {
                valid &= queueSound(numberText, "BALL_NUMBER");
            }
        }
    }

    /**
     * Plays the bad bingo message.
     */
    public boolean playBadBingo() {
        // The event and sound happen only when no ball is valid and no bingo is pending. The
        // listener must be set before any play method is called.
        boolean play = !valid && !bingoReached;
        if (play) {
            listener.onEvent(BingoEvent.BAD_BINGO, language);
        }
        if (store.getBoolean(GameSetting.SOUND_ENABLED_INGAME) && isReady()) {
            // The flag is set even when nothing is queued, so isBusy reports it. When queuing
            // happens, the flag becomes the queue result.
            badBingo = true;
            // after the state, plays the bad bingo
            if (play) {
                return badBingo = queueSound(loadString(StringIds.BAD_BINGO), "BAD_BINGO");
            }
        }
        return false;
    }

    /**
     * Plays the empty card message.
     */
    public boolean playEmptyCard() {
        // Unlike the bingo messages, this ignores bingoReached.
        if (!valid)
            listener.onEvent(BingoEvent.BC_EMPTY, language);
        if (store.getBoolean(GameSetting.SOUND_ENABLED_INGAME) && isReady()) {
            emptyCard = true;
            // after the state, plays the bingo card empty
            if (!valid) {
                return emptyCard = queueSound(loadString(StringIds.BC_EMPTY), "BC_EMPTY");
            }
        }
        return false;
    }

    /**
     * Plays the bingo message (LF variant).
     */
    public boolean playBingoLf() {
        listener.onEvent(BingoEvent.PLAY_BINGO_LF, language);
        // The event always fires. Short-circuiting skips queueSound when sound is off or the box
        // is not ready.
        return store.getBoolean(GameSetting.SOUND_ENABLED_INGAME) && isReady() &&
                // plays the bingo
                queueSound(loadString(StringIds.PLAY_BINGO_LF), "PLAY_BINGO");
    }

    /**
     * Plays the correct bingo message.
     */
    public boolean playCorrectBingo() {
        boolean play = !valid && !bingoReached;
        if (play) {
            listener.onEvent(BingoEvent.CORRECT_BINGO, language);
        }
        if (store.getBoolean(GameSetting.SOUND_ENABLED_INGAME) && isReady()) {
            correctBingo = true;
            // after the state, plays the correct bingo
            if (play) {
                return correctBingo = queueSound(loadString(StringIds.CORRECT_BINGO), "CORRECT_BINGO");
            }
        }
        return false;
    }

    /**
     * Plays the finish game message.
     */
    public boolean playFinishedGame() {
        listener.onEvent(BingoEvent.FINISHED_GAME, language);
        return store.getBoolean(GameSetting.SOUND_ENABLED_INGAME) && isReady() &&
                // plays the finished game
                queueSound(loadString(StringIds.FINISHED_GAME), "FINISHED_GAME");
    }

    /**
     * Plays the message of the given state.
     */
    public boolean playStateSound(String state) {
        // Any other state returns false with no event or sound.
        switch (state) {
            case "BINGO_REACHED":
                // event
                if (!valid) {
                    listener.onEvent(BingoEvent.BINGO_REACHED, language);
                }
                if (store.getBoolean(GameSetting.SOUND_ENABLED_INGAME) && isReady()) {
                    bingoReached = true;
                    // after the state, plays the state
                    if (!valid) {
                        return bingoReached = queueSound(loadString(StringIds.BINGO_REACHED), "BINGO_REACHED");
                    }
                }
                break;
            case "PAUSED":
                // event
                if (!valid) {
                    listener.onEvent(BingoEvent.PAUSED, language);
                }
                if (store.getBoolean(GameSetting.SOUND_ENABLED_INGAME) && isReady()) {
                    paused = true;
                    // after the state, plays the state
                    if (!valid) {
                        return paused = queueSound(loadString(StringIds.PAUSED), "PAUSED");
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Indicates if there are sounds pending to be played.
     *
     * @return true if sounds are pending and false otherwise
     */
    public boolean isBusy() {
        // bingoReached is not counted here.
        return emptyCard || correctBingo || paused || badBingo;
    }

    /**
     * Plays the sounds pending.
     */
    public void playPending() {
        // Replays at most one message per call, in this priority order. Each flag is cleared
        // first, so the replay sets it again from its own result.
        if (emptyCard) {
            emptyCard = false;
            playEmptyCard();
        }
        else if (paused) {
            paused = false;
            playStateSound("PAUSED");
        }
        else if (bingoReached) {
            bingoReached = false;
            playStateSound("BINGO_REACHED");
        } else if (correctBingo) {
            correctBingo = false;
            playCorrectBingo();
        } else if (badBingo) {
            badBingo = false;
            playBadBingo();
        }
    }

    /**
     * Plays the bingo message (RS variant).
     */
    public boolean playBingoRs() {
        listener.onEvent(BingoEvent.PLAY_BINGO_RS, language);
        return store.getBoolean(GameSetting.SOUND_ENABLED_INGAME) && isReady() &&
                // plays the bingo
                queueSound(loadString(StringIds.PLAY_BINGO_RS), "PLAY_BINGO");
    }

    @Override
    public boolean loadLocale(Locale locale) {
        // The loading flag is cleared on failure or when the delay cannot be scheduled. Otherwise
        // it is left set here.
        setLoading(true);
        boolean ready = super.loadLocale(locale);
        if (ready) {
            // Initialised with the current context before any sound of the new language is queued.
            SoundManager.getInstance().init(context);
            // Set only on success, so a failed load keeps the previous language.
            language = locale.getLanguage();
            // schedules a delay after loading the language
            if (!scheduleDelay(1000L, "LOADING_LANGUAGE")) {
                setLoading(false);
            }
        } else {
            setLoading(false);
            Log.e("BingoCaller", "The language " + locale.toString() + " could not be loaded.");
        }
        return ready;
    }
}
