/*
 * Exposes each receiver found by FlingReceiver.find as a remote-playback route. publishRoutes
 * rebuilds both the receivers map and the route descriptor from a fresh search. It runs at
 * construction, on every non-null discovery request, when a TV ends a session, and on each
 * connection change. Each route controller keeps the receiver it was made with and forwards
 * intents to it. A START_SESSION that succeeds records the session id and marks the route
 * connected. Only the last selected route carries a connection state; every other route is
 * published as disconnected.
 */
package host;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteDiscoveryRequest;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import app.messaging.MessageListener;
import messaging.SessionCallback;

import fling.FlingReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * Publishes a remote-playback route for every TV that runs the receiver app packageName, and hands
 * the control requests sent to a selected route on to that TV. The cast client hooks its
 * SessionCallback here, so a TV that closes the session ends the cast.
 */
public class HostInfo extends MediaRouteProvider implements MessageListener, FlingReceiver.Listener {

    private final String packageName;
    /**
     * Keyed by receiver id and replaced on each publish, so a controller made earlier keeps
     * working with its own receiver object.
     */
    private final Map<String, FlingReceiver> receivers = new HashMap<>();
    private SessionCallback sessionCallback;
    // The route selected last and its connection state, which the cast button shows
    private String selectedRouteId;
    /**
     * Meaningful only for selectedRouteId; publishRoutes shows every other route as disconnected.
     */
    private int connectionState;

    public HostInfo(Context context, String packageName) {
        super(context);
        this.packageName = packageName;
        // Publishing at once means routes exist before the first discovery request arrives.
        publishRoutes();
    }

    @Override
    public void setSessionCallback(SessionCallback callback) {
        this.sessionCallback = callback;
    }

    @Override
    public void onSessionEnded(FlingReceiver receiver) {
        // The callback may not be set yet; in that case only the route list is rebuilt.
        if (sessionCallback != null) {
            sessionCallback.onEndSession();
        }
        publishRoutes();
    }

    @Override
    public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
        // Each new scan looks for the TVs again
        if (request != null) {
            // A null request means discovery stopped, and the last published routes are left as
            // they are.
            publishRoutes();
        }
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        final FlingReceiver receiver = receivers.get(routeId);
        // An id unknown since the last publish gets no controller; returning null tells
        // MediaRouter the route can't be controlled.
        if (receiver == null) {
            return null;
        }
        return new RouteController() {
            // Stays null until a START_SESSION succeeds, so a release before that sends
            // END_SESSION with a null session id.
            private String sessionId;

            @Override
            public void onSelect() {
                // The route shows as connecting until START_SESSION returns a result and marks it
                // connected.
                setConnectionState(routeId, MediaRouter.RouteInfo.CONNECTION_STATE_CONNECTING);
            }

            // Unselecting the route releases it too: the TV's session ends with it
            @Override
            public void onRelease() {
                receiver.control(new Intent(MediaControlIntent.ACTION_END_SESSION)
                        .putExtra(MediaControlIntent.EXTRA_SESSION_ID, sessionId));
                setConnectionState(routeId, MediaRouter.RouteInfo.CONNECTION_STATE_DISCONNECTED);
            }

            @Override
            public boolean onControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback) {
                // A null bundle means the receiver did not handle the intent, and false reports
                // the request as unhandled.
                Bundle result = receiver.control(intent);
                if (result == null) {
                    return false;
                }
                if (MediaControlIntent.ACTION_START_SESSION.equals(intent.getAction())) {
                    sessionId = result.getString(MediaControlIntent.EXTRA_SESSION_ID);
                    setConnectionState(routeId, MediaRouter.RouteInfo.CONNECTION_STATE_CONNECTED);
                }
                if (callback != null) {
                    // The result reaches the client only when a callback was given; the session
                    // state above is updated either way.
                    callback.onResult(result);
                }
                return true;
            }
        };
    }

    private void setConnectionState(String routeId, int state) {
        // Setting a state moves the selection to this route, which turns any earlier route back to
        // disconnected on the next publish.
        selectedRouteId = routeId;
        connectionState = state;
        publishRoutes();
    }

    private void publishRoutes() {
        MediaRouteProviderDescriptor.Builder descriptor = new MediaRouteProviderDescriptor.Builder();
        // The map is emptied first, so receivers no longer found lose their routes; each one found
        // is re-bound to this provider as its listener.
        receivers.clear();

        for (FlingReceiver receiver : FlingReceiver.find(packageName)) {
            receiver.setListener(this);
            receivers.put(receiver.getId(), receiver);
            descriptor.addRoute(new MediaRouteDescriptor.Builder(receiver.getId(), receiver.getName())
                    .setDescription(packageName)
                    .addControlFilter(createControlFilter())
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                    .setEnabled(true)
                    .setConnectionState(receiver.getId().equals(selectedRouteId)
                            ? connectionState : MediaRouter.RouteInfo.CONNECTION_STATE_DISCONNECTED)
                    .build());
        }
        // setDescriptor replaces the whole published route set in one step.
        setDescriptor(descriptor.build());
    }

    // RemotePlaybackClient manages sessions only on routes that list all of these actions
    private static IntentFilter createControlFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
        filter.addAction(MediaControlIntent.ACTION_PLAY);
        filter.addAction(MediaControlIntent.ACTION_SEEK);
        filter.addAction(MediaControlIntent.ACTION_GET_STATUS);
        filter.addAction(MediaControlIntent.ACTION_PAUSE);
        filter.addAction(MediaControlIntent.ACTION_RESUME);
        filter.addAction(MediaControlIntent.ACTION_STOP);
        filter.addAction(MediaControlIntent.ACTION_START_SESSION);
        filter.addAction(MediaControlIntent.ACTION_GET_SESSION_STATUS);
        filter.addAction(MediaControlIntent.ACTION_END_SESSION);
        return filter;
    }
}
