// Stand-in for the TV: the fling receiver app running on a TV in the local network, the far end of
// the board's remote-playback route (host.HostInfo). A TV is there once start() has been called for
// it. It takes the control requests sent to the route and keeps the game state and the commands of
// its session, so a run can read what the TV would show. start() and stop() are what switching the
// TV app on and off does.
package fling;

import android.content.Intent;
import android.os.Bundle;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaSessionStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FlingReceiver {

    public interface Listener {
        /** The TV closed the session on its side. */
        void onSessionEnded(FlingReceiver receiver);
    }

    private static final String ACTION_SEND_COMMAND = "fling.media.intent.action.ACTION_SEND_COMMAND";
    private static final String EXTRA_COMMAND = "fling.media.intent.extra.COMMAND";

    private static final List<FlingReceiver> running = new ArrayList<>();
    private static int lastId;

    private final String packageName;
    private final String id;
    private final String name;
    private Listener listener;
    private int sessions;
    private String sessionId;
    private JSONObject gameState;
    private final List<JSONObject> commands = new ArrayList<>();

    private FlingReceiver(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
        this.id = "tv" + (++lastId);
    }

    /** The receiver app with this package starts on a TV called name. */
    public static FlingReceiver start(String packageName, String name) {
        FlingReceiver receiver = new FlingReceiver(packageName, name);
        running.add(receiver);
        return receiver;
    }

    /** The TVs in the network that run the receiver app with this package. */
    public static List<FlingReceiver> find(String packageName) {
        List<FlingReceiver> found = new ArrayList<>();
        for (FlingReceiver receiver : running) {
            if (receiver.packageName.equals(packageName)) {
                found.add(receiver);
            }
        }
        return found;
    }

    /** The receiver app is closed: an open session ends and the TV can't be found any more. */
    public void stop() {
        running.remove(this);
        if (sessionId != null) {
            sessionId = null;
            if (listener != null) {
                listener.onSessionEnded(this);
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Handles one control request of the route. Returns the result, or null when the request is
     * not understood or names another session.
     */
    public Bundle control(Intent request) {
        String action = request.getAction();

        if (MediaControlIntent.ACTION_START_SESSION.equals(action)) {
            sessionId = id + "-" + (++sessions);
            gameState = null;
            commands.clear();
            return status(MediaSessionStatus.SESSION_STATE_ACTIVE);
        }
        if (sessionId == null || !sessionId.equals(request.getStringExtra(MediaControlIntent.EXTRA_SESSION_ID))) {
            return null;
        }
        if (MediaControlIntent.ACTION_GET_SESSION_STATUS.equals(action)) {
            return status(MediaSessionStatus.SESSION_STATE_ACTIVE);
        }
        if (MediaControlIntent.ACTION_END_SESSION.equals(action)) {
            Bundle result = status(MediaSessionStatus.SESSION_STATE_ENDED);
            sessionId = null;
            return result;
        }
        if (ACTION_SEND_COMMAND.equals(action) && request.getStringExtra(EXTRA_COMMAND) != null) {
            try {
                JSONObject message = new JSONObject(request.getStringExtra(EXTRA_COMMAND));
                // The first message of a session is the whole game; the later ones change it
                if (gameState == null) {
                    gameState = message;
                } else {
                    commands.add(message);
                }
                return new Bundle();
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /** The game the session opened with, or null before it arrived. */
    public JSONObject getGameState() {
        return gameState;
    }

    /** The messages received after the game state, oldest first. */
    public List<JSONObject> getCommands() {
        return commands;
    }

    private Bundle status(int state) {
        Bundle result = new Bundle();
        result.putString(MediaControlIntent.EXTRA_SESSION_ID, sessionId);
        result.putBundle(MediaControlIntent.EXTRA_SESSION_STATUS, new MediaSessionStatus.Builder(state).build().asBundle());
        return result;
    }
}
