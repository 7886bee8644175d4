/*
 * Speaks a queue of texts and silences one at a time through the platform TextToSpeech engine,
 * starting the next item only when the current one has ended. The flow runs enqueue, then
 * playNext, which either speaks the text or posts a timed pause; the engine's done or error
 * callback, or the pause's end, reaches onSoundDone, which reports progress and calls playNext
 * again. Engine callbacks are posted to a main-thread handler before they touch the queue. Tagged
 * delays run on the same handler but outside the queue. Sounds are accepted only after onInit
 * reports success, which is also when onReady is called.
 */
package audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Plays a queue of texts and pauses, one after the other, through the platform TextToSpeech.
 * Each text carries a tag, used as its utterance id: when the text has been spoken the tag is
 * reported to the progress listener, on the main thread. A scheduled delay reports its tag the
 * same way when it ends.
 */
public class MusicalBox {

    public interface Callback {
        /**
         * A queued sound has ended.
         *
         * @param progress the part of the current queue played so far, 0 to 100
         */
        void onTick(int progress);

        /** The speech engine has started: a language can be loaded and texts spoken. */
        void onReady(MusicalBox box);
    }

    /** A queued text, or a pause when text is null. */
    private static class Sound {
        final String text;
        final String tag;
        final long pause;

        Sound(String text, String tag, long pause) {
            this.text = text;
            this.tag = tag;
            this.pause = pause;
        }
    }

    private final Context context;
    private final Callback callback;
    /**
     * Bound to the main looper, so pauses, delays and the posted engine callbacks all run on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the sounds still waiting; the sound being played has already been polled into
     * current.
     */
    private final LinkedList<Sound> queue = new LinkedList<>();
    /**
     * The delays still pending, kept so stopTimer can cancel them; each one removes itself when it
     * runs, which is what isRunning reads.
     */
    private final List<Runnable> delays = new ArrayList<>();

    private TextToSpeech tts;
    private UtteranceProgressListener progressListener;
    /**
     * Null when nothing is playing; playNext starts nothing while it is set, so at most one sound
     * plays at a time.
     */
    private Sound current;
    /**
     * Counts the sounds ended since the queue last drained; it is the numerator of the progress
     * value and returns to 0 when the queue empties or playback stops.
     */
    private int played;
    /**
     * Stays ERROR until onInit reports, so isReadyFor(TextToSpeech.ERROR) is true while the engine
     * is still starting.
     */
    private int initStatus = TextToSpeech.ERROR;
    private boolean ready;
    private boolean loading;
    private boolean audioEnabled;

    /**
     * One shared runnable for every pause, so stopPlayback can cancel whichever pause is pending
     * with a single removeCallbacks.
     */
    private final Runnable pauseEnd = new Runnable() {
        @Override
        public void run() {
            onSoundDone(current);
        }
    };

    public MusicalBox(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        // The engine starts at once, but onInit arrives later; until then enqueue refuses every
        // sound.
        start();
    }

    private void start() {
        // Cleared again because start also runs from reset and restart, where a previous engine
        // may have left them set.
        ready = false;
        initStatus = TextToSpeech.ERROR;
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                initStatus = status;
                // Only SUCCESS makes the box ready; any other status stays in initStatus for
                // isReadyFor.
                ready = status == TextToSpeech.SUCCESS;

                if (ready) {
                    callback.onReady(MusicalBox.this);
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {}

            @Override
            public void onDone(String utteranceId) {
                postDone(utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                // A text that fails ends like a spoken one, so the queue goes on.
                postDone(utteranceId);
            }
        });
    }

    /** Speech callbacks come on the engine's thread: the queue moves on the main thread. */
    private void postDone(final String utteranceId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The tag check drops callbacks that no longer belong to current: after
                // stopPlayback clears current, the engine's late onDone for the stopped text finds
                // current null and does nothing, and a pause, whose text is null, is never ended
                // from here.
                if (current != null && current.text != null && current.tag.equals(utteranceId)) {
                    onSoundDone(current);
                }
            }
        });
    }

    private void onSoundDone(Sound sound) {
        current = null;
        // Progress is ended sounds over ended plus waiting: with three sounds queued it reports 1
        // * 100 / 3 = 33, then 66, then 3 * 100 / 3 = 100. The divisor is at least 1 because
        // played was just incremented.
        played++;
        callback.onTick(played * 100 / (played + queue.size()));

        if (queue.isEmpty()) {
            // The next batch of sounds then counts its progress from zero.
            played = 0;
        }

        // Pauses carry a null tag, so only texts reach the progress listener from here.
        if (sound.tag != null && progressListener != null) {
            progressListener.onDone(sound.tag);
        }

        playNext();
    }

    private void playNext() {
        // Returns while a sound plays or nothing waits; the next call from onSoundDone or enqueue
        // picks the queue up.
        if (current != null || queue.isEmpty()) {
            return;
        }

        current = queue.poll();

        if (current.text == null) {
            // The pause ends when the handler runs pauseEnd after current.pause milliseconds.
            handler.postDelayed(pauseEnd, current.pause);
        } else if (tts.speak(current.text, TextToSpeech.QUEUE_ADD, null, current.tag) != TextToSpeech.SUCCESS) {
            // A text the engine refuses at once is ended immediately so the queue keeps moving;
            // each refused text recurses once through onSoundDone and playNext.
            onSoundDone(current);
        }
    }

    private boolean enqueue(Sound sound) {
        // Before the engine is ready the sound is dropped, not held, and the caller learns this
        // from false.
        if (!ready) {
            return false;
        }

        queue.add(sound);
        playNext();

        return true;
    }

    /**
     * Receives the tag of each text spoken and of each delay ended.
     */
    public void setProgressListener(UtteranceProgressListener listener) {
        progressListener = listener;
    }

    /**
     * @return false when the speech engine is not ready
     */
    public boolean queueSound(String text, String tag) {
        // Texts ignore the pause length, so it is 0.
        return enqueue(new Sound(text, tag, 0));
    }

    /**
     * Queues a silence of the given length.
     *
     * @return false when the speech engine is not ready
     */
    public boolean addPause(long millis) {
        return enqueue(new Sound(null, null, millis));
    }

    /**
     * Reports the tag after the delay, apart from the queue.
     *
     * @return false when the delay could not be scheduled
     */
    public boolean scheduleDelay(long millis, final String tag) {
        Runnable delay = new Runnable() {
            @Override
            public void run() {
                // Removing itself first lets isRunning turn false as soon as this delay fires.
                delays.remove(this);

                if (progressListener != null) {
                    progressListener.onDone(tag);
                }
            }
        };

        // postDelayed returns false when the main looper is exiting; nothing is then recorded.
        if (!handler.postDelayed(delay, millis)) {
            return false;
        }

        delays.add(delay);

        return true;
    }

    /** Drops the scheduled delays; their tags are not reported. */
    public void stopTimer() {
        for (Runnable delay : delays) {
            // Each pending delay is taken off the handler before the list is cleared, so none of
            // them fires afterwards.
            handler.removeCallbacks(delay);
        }

        delays.clear();
    }

    /** True while a scheduled delay has not ended. */
    public boolean isRunning() {
        return !delays.isEmpty();
    }

    /** Drops the sounds not started yet; the one playing ends normally. */
    public void clearQueue() {
        // played is kept, so the progress of the sound still playing counts on from the current
        // batch.
        queue.clear();
    }

    /** Drops every queued sound and silences the one playing, without reporting them. */
    public void stopPlayback() {
        queue.clear();
        played = 0;

        if (current != null) {
            // Clearing current first makes postDone ignore the engine's late callback for the
            // stopped text, and removing pauseEnd keeps a pending pause from ending anything.
            current = null;
            handler.removeCallbacks(pauseEnd);

            if (tts != null) {
                tts.stop();
            }
        }
    }

    /** True while a sound plays or waits in the queue. */
    public boolean isPlaying() {
        return current != null || !queue.isEmpty();
    }

    /** True once the speech engine has started, until it is released. */
    public boolean isReady() {
        return ready;
    }

    /**
     * @param status a TextToSpeech status, such as TextToSpeech.SUCCESS
     * @return true when the speech engine started with that status
     */
    public boolean isReadyFor(int status) {
        // Also false after release, whatever status the last engine reported.
        return tts != null && initStatus == status;
    }

    /** True after release, until reset or restart starts a new speech engine. */
    public boolean isIdle() {
        return tts == null;
    }

    /** Stops every sound and delay; a released box starts a new speech engine. */
    public void reset() {
        stopPlayback();
        stopTimer();

        // A running engine is kept; only a released box starts a new one, and it becomes ready
        // again only after onInit.
        if (tts == null) {
            start();
        }
    }

    /** Shuts the speech engine down and starts a new one; onReady follows. */
    public void restart() {
        release();
        start();
    }

    /**
     * Stops sounds and delays, shuts the engine down and clears tts and ready, so enqueue and
     * loadLocale return false until reset or restart.
     */
    public void release() {
        stopPlayback();
        stopTimer();

        if (tts != null) {
            tts.shutdown();
            tts = null;
        }

        ready = false;
    }

    /** Set while a language is being loaded. */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** True while a language is being loaded. */
    public boolean isLoading() {
        return loading;
    }

    /** Turns on the audio of a remote player (cast), which plays each ball from its label. */
    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    /** True when drawn balls need the label of their sound for a remote player. */
    public boolean needsLabel() {
        return audioEnabled;
    }

    /**
     * @return true when the speech engine speaks the locale
     */
    public boolean loadLocale(Locale locale) {
        // setLanguage is called only when ready; codes from LANG_AVAILABLE up (language, country
        // or variant available) count as success, while LANG_MISSING_DATA and LANG_NOT_SUPPORTED
        // are negative and give false.
        return ready && tts.setLanguage(locale) >= TextToSpeech.LANG_AVAILABLE;
    }

    public boolean loadDefaultLocale() {
        return loadLocale(Locale.getDefault());
    }
}
