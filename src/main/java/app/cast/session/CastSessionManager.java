/*
 * Manages casting the game to a remote playback route through the AndroidX MediaRouter.
 * onCreateRouter must run first: it stores the activity and builds the hidden route button and the
 * router callback. initRouter then registers the provider of each ParamStore item added so far and
 * gives the button a remote-playback selector; items added later are only registered when
 * addItemRoutes runs again. When the user picks a route that belongs to an item, startCastSession
 * opens a RemotePlaybackClient session and sends the game state as JSON, and later sendMessage
 * calls reuse that session id and the item's action. Unselecting the route clears sessionId,
 * selectedRoute and currentItem, and isSessionActive looks only at selectedRoute.
 */
package app.cast.session;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaItemStatus;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import androidx.mediarouter.media.MediaSessionStatus;
import androidx.mediarouter.media.RemotePlaybackClient;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dranorex.customapp.customviews.CmCheckBox;

import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import app.messaging.Action;
import app.messaging.Extra;
import app.messaging.MessageListener;
import app.messaging.ParamStore;
import messaging.SessionCallback;

import bingo.manager.GameManager;

import db.PurchaseStore;

import settings.GameSetting;

import base.BaseGameActivity;
import base.ConfirmDialog;

import app.android.util.ArrayUtils;

import ui.BaseFragment;
import app.ui.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement onDestroy; they can also reach the protected fields and initRouter,
 * checkPlayServices and showPlayServicesError.
 */
public abstract class CastSessionManager {

    /**
     * Log tag set in onCreateRouter; it is null before that call.
     */
    protected String tag;

    /**
     * Null until initRouter runs, which is why addRouteCallback, removeRouteCallback,
     * disconnectSession and stopSession check it.
     */
    private MediaRouter mediaRouter;

    /**
     * Created in initMediaRouteButton with visibility GONE; the router callback shows it only
     * while some non-default, enabled route exists.
     */
    protected MediaRouteButton mediaRouteButton;

    /**
     * Each item supplies a provider, and route events are acted on only when the route's provider
     * equals one of these.
     */
    private List<ParamStore> sessionItems = new ArrayList<>();

    protected BaseGameActivity activity;

    abstract public void onDestroy();

    private MediaRouteSelector routeSelector;
    private MediaRouter.Callback routerCallback;

    /**
     * The item whose provider owns the selected route; its request action and data extra name
     * shape every intent built in sendRequest.
     */
    private ParamStore currentItem;


    /**
     * isSessionActive tests only this field, so it is true from the moment startCastSession runs,
     * before the remote session has actually started.
     */
    private MediaRouter.RouteInfo selectedRoute;
    /**
     * Replaced on each startCastSession; resetSession does not clear it.
     */
    private RemotePlaybackClient routeSession;

    /**
     * Id returned by startSession; it stays null between route selection and that result, and
     * again after resetSession.
     */
    private String sessionId;
    private String gameSession;

    // Ends the remote session when the provider asks for it.
    private SessionCallback itemListener = new SessionCallback() {

        @Override
        public void onEndSession() {
            // The client is released whether ending the session fails or succeeds, so the route
            // connection is let go in both outcomes.
            routeSession.endSession(null, new RemotePlaybackClient.SessionActionCallback() {
                @Override
                public void onError(String s, int i, Bundle bundle) {
                    try {
                        routeSession.release();
                    } catch (IllegalArgumentException e) {
                        // Prevent Crash
                    }
                    Log.d(tag, "endSession() -> [" + i + "] " + s);
                }

                @Override
                public void onResult(Bundle bundle, String s, MediaSessionStatus mediaSessionStatus) {
                    try {
                        routeSession.release();
                    } catch (IllegalArgumentException e) {
                        // Prevent Crash
                    }
                    Log.d(tag, "endSession() -> Success! SessionId: " + s);
                }

            });
        }
    };

    /**
     * Needs activity and mediaRouteButton, so onCreateRouter must have run; the router callback is
     * not added here but by addRouteCallback.
     */
    protected void initRouter() {
        mediaRouter = MediaRouter.getInstance(activity.getApplicationContext());

        // Lists the providers the router already knows, before the items' providers are added.
        for(MediaRouter.ProviderInfo p : mediaRouter.getProviders()) {

            Log.d(tag, "***Provider: " + p.getPackageName());

        }
        addItemRoutes();

        // Only routes supporting the remote playback control category show in the button's chooser
        // and are scanned for by addRouteCallback.
        this.routeSelector = new MediaRouteSelector.Builder()
                .addControlCategory("android.media.intent.category.REMOTE_PLAYBACK")
                .build();

        this.mediaRouteButton.setRouteSelector(this.routeSelector);

    }


    /**
     * Registers every item provider after first removing a provider from the same package, so
     * calling it again after a disconnect does not leave duplicates.
     */
    private void addItemRoutes() {
        for(ParamStore item : sessionItems) {

            MediaRouteProvider provider = item.getProvider();

            removeStaleRoute(provider);

            // Only providers implementing MessageListener can ask through itemListener for the
            // session to end.
            if (provider instanceof MessageListener) {
                ((MessageListener) provider).setSessionCallback(itemListener);
            }
            mediaRouter.addProvider(provider);
        }
    }

    /**
     * Matches by package name rather than by instance, so the item's own earlier registration is
     * removed too; the break stops after the first match.
     */
    private void removeStaleRoute(MediaRouteProvider provider) {

        for(MediaRouter.ProviderInfo p : mediaRouter.getProviders()) {

            MediaRouteProvider me = p.getProviderInstance();
            if (p.getPackageName().equals(provider.getMetadata().getPackageName())) {

                mediaRouter.removeProvider(me);
                break;
            }
        }

    }

    /**
     * Active scanning keeps running until removeRouteCallback; both methods do nothing before
     * initRouter.
     */
    public void addRouteCallback() {
        if (mediaRouter != null)
            this.mediaRouter.addCallback(this.routeSelector, this.routerCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    }

    public void removeRouteCallback() {
        if (mediaRouter != null)
            this.mediaRouter.removeCallback(this.routerCallback);
    }

    /**
     * Does nothing without a selected route, so the callback never fires in that case. Both the
     * intent action and the extra key holding the JSON come from the current item: with action X
     * and data name payload, the intent carries action X, the remote playback category, the
     * session id and payload set to the JSON text.
     */
    private void sendRequest(String json, MediaRouter.ControlRequestCallback callback) {
        if (isSessionActive()) {

            String action = currentItem.getAction(Action.ACTION_REQUEST);
            String data = currentItem.getExtra(Extra.EXTRA_DATA);

            Intent intent = new Intent(action);
            intent.addCategory("android.media.intent.category.REMOTE_PLAYBACK");
            intent.putExtra(MediaControlIntent.EXTRA_SESSION_ID, sessionId);
            intent.putExtra(data, json);

            selectedRoute.sendControlRequest(intent, callback);
        }

    }

    /**
     * The callback built here drives both the button's visibility and the session's start and end;
     * addRouteCallback registers it.
     */
    private void createRouterCallback() {

        routerCallback = new MediaRouter.Callback() {

            // True when at least one route is both enabled and not the default; a null or empty
            // list gives false, e.g. default plus one enabled remote route gives true.
            private boolean hasLiveRoute(List<MediaRouter.RouteInfo> routes) {

                boolean liveRoutes = false;

                if(routes == null || routes.size() <= 0) {
                    return false;
                }

                for(MediaRouter.RouteInfo route : routes) {
                    liveRoutes |= route.isDefault() == false && route.isEnabled() == true;
                }

                return liveRoutes;
            }

            // Changes visibility only when it differs, and hides with GONE so the button takes no
            // layout space.
            private void updateButtonVisibility(MediaRouter router) {
                if (mediaRouteButton != null) {
                    final boolean shown = mediaRouteButton.getVisibility() == View.VISIBLE;

                    List<MediaRouter.RouteInfo> routes = router.getRoutes();
                    if(hasLiveRoute(routes)) {
                        if(!shown) {
                            mediaRouteButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(shown) {
                            mediaRouteButton.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
                Log.d(tag, "onRouteAdded() -> " + describeRoute(route));

                updateButtonVisibility(router);
            }

            @Override
            public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
                Log.d(tag, "onRouteRemoved() -> " + describeRoute(route));

                updateButtonVisibility(router);
            }

            @Override
            public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
                Log.d(tag, "onRouteChanged() -> " + describeRoute(route));

                updateButtonVisibility(router);
            }

            // Starts a session only for routes from a registered item's provider; other selections
            // are ignored without being unselected.
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                MediaRouteProvider provider = route.getProvider().getProviderInstance();
                if (!containsItem(provider)) {
                    return; // The route does not belong to one of the registered items.
                }
                startCastSession(route, provider);

                Log.d(tag, "onRouteSelected() -> " + describeRoute(route));


            }

            // Two-argument form: clears the session for the current item but, unlike the
            // disconnected case below, does not re-register providers.
            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
                MediaRouteProvider provider = route.getProvider().getProviderInstance();
                if (!isCurrentItem(provider)) {
                    return; // The route is not related to the currently connected item.
                }
                resetSession();
                Log.d(tag, "onRouteUnselected() -> " + describeRoute(route));
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {

                Log.d(tag, "onRouteUnselected([" + reason + "] "
                        + describeStatus(reason) + ") -> " + describeRoute(route));

                MediaRouteProvider provider = route.getProvider().getProviderInstance();

                if (!isCurrentItem(provider)) {
                    return; // The route is not related to the currently connected item.
                }

                switch (reason) {

                    // Reached after disconnectSession on a failed start as well; the providers are
                    // registered again and the active scan restarted so the route can be found and
                    // picked again.
                    case MediaRouter.UNSELECT_REASON_DISCONNECTED:
                    case MediaRouter.UNSELECT_REASON_UNKNOWN:
                        resetSession();
                        addItemRoutes();
                        removeRouteCallback();
                        addRouteCallback();
                        break;

                    // A stop, such as stopSession after a finished item, only clears the session.
                    // ROUTE_CHANGED matches no case and leaves the session fields as they are.
                    case MediaRouter.UNSELECT_REASON_STOPPED:
                        resetSession();
                        break;

                }
                Log.d(tag, "onRouteUnselected() -> success.");
            }

            // For log text only; any value not listed gives NN.
            private String describeStatus(int reason) {
                switch (reason) {

                    case MediaRouter.UNSELECT_REASON_DISCONNECTED:
                        return "DISCONNECTED";

                    case MediaRouter.UNSELECT_REASON_ROUTE_CHANGED:
                        return "ROUTE_CHANGED";

                    case MediaRouter.UNSELECT_REASON_STOPPED:
                        return "STOPPED";

                    case MediaRouter.UNSELECT_REASON_UNKNOWN:
                        return "UNKNOWN";

                }
                return "NN";
            }

            private String describeRoute(MediaRouter.RouteInfo route) {
                return "[" + route.getId() + "]: " + route.getName() + " - " + route.getDescription();
            }
        };

    }

    /**
     * Set only after startSession succeeds, on the client created for this session.
     */
    private void registerSessionCallback() {

        this.routeSession.setStatusCallback(new RemotePlaybackClient.StatusCallback() {
            @Override
            public void onItemStatusChanged(Bundle bundle, String s, MediaSessionStatus mediaSessionStatus, String itemId, MediaItemStatus itemStatus) {

                Log.d(tag, "onItemStatusChanged() -> Item: " + itemId + ", ItemStatus: " + itemStatus.toString());

                // A finished item ends the cast: stopSession unselects the route with the
                // STOPPED reason, and the unselect callback then clears the session.
                if(itemStatus.getPlaybackState() == MediaItemStatus.PLAYBACK_STATE_FINISHED) {
                    stopSession();
                }

            }

            @Override
            public void onSessionChanged(String s) {
                Log.d(tag, "onSessionChanged() -> SessionId: " + s);
            }

            @Override
            public void onSessionStatusChanged(Bundle bundle, String s, MediaSessionStatus mediaSessionStatus) {
                Log.d(tag, "onSessionStatusChanged() -> SessionStatus: " + mediaSessionStatus.toString());

            }
        });
    }

    /**
     * Shows a connecting dialog, records the route and item, starts a remote session, then sends
     * the game state as the first request. A failure at either step dismisses the dialog and
     * unselects with the disconnected reason, which resets the session.
     */
    private void startCastSession(final MediaRouter.RouteInfo route, final MediaRouteProvider provider) {

        final ConfirmDialog dialog = new ConfirmDialog();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setContentLayout(LayoutIds.dialog_cast_connecting);
                dialog.setCancelListener(null);
                dialog.setTargetFragment(activity.getCurrentFragment(),0);
                dialog.showDialog(activity.getSupportFragmentManager());
            }
        });

        // This id is put into the opening message and into every later message sent through
        // sendMessage. resetSession does not clear it.
        this.gameSession = ArrayUtils.randomString(9);

        // Set before the session starts, so stopSession or disconnectSession can already unselect
        // while the attempt is running.
        this.selectedRoute = route;
        this.currentItem = findItem(provider);

        // Creates new session handler on the route
        this.routeSession = new RemotePlaybackClient(this.activity.getApplicationContext(), route);

        GameManager gameManager = activity.getGameManager();
        PurchaseStore p = activity.getSettingsStore();

        // Built now but sent only from the startSession success callback, which captures it.
        JSONObject obj = new JSONObject();

        // Broadcast that receives the item status updates.
        Intent intent = new Intent("androidx.mediarouter.media.actions.ACTION_ITEM_STATUS_CHANGED");
        intent.setPackage(this.activity.getPackageName());
        // From API level S a mutability flag must be given; a mutable intent lets the sender add
        // the item status extras to it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

        Bundle bundle = new Bundle();
        // Handed to startSession so item status updates come back as a broadcast to this package.
        bundle.putParcelable(MediaControlIntent.EXTRA_ITEM_STATUS_UPDATE_RECEIVER, pendingIntent);

        try {

            obj.put("gameSession", gameSession);
            obj.put("patternItems", gameManager.getPatternsJson());

            obj.put("totalBalls", gameManager.getTotalBalls());
            obj.put("bingoType", gameManager.getBingoType().getMaxNumber());
            obj.put("markedNumbersVisibility", gameManager.getMarkersVisibility());

            obj.put("hostCard", gameManager.getChecker().toJson());
            obj.put("lastBingoBalls", gameManager.getBoardJson());

            obj.put("lastVisibleBalls", p.getInt(GameSetting.LAST_BALLS));
            obj.put("language", p.getString(GameSetting.LANGUAGE) );

            // muted is simply the inverse of the in-game sound setting.
            boolean muted = false;
            if (p.getBoolean(GameSetting.SOUND_ENABLED_INGAME) == false) {
                muted = true;
            }

            obj.put("muted", muted );

            obj.put("adsRemoved", p.getBoolean(GameSetting.ADS_WERE_REMOVED));

            // Brand and model joined by a single space.
            obj.put("senderDevice", Build.BRAND + " " + Build.MODEL);

            obj.put("senderManufacturer", Build.MANUFACTURER);

        } catch (JSONException ex) {

        }


        // Asynchronous: this method returns before either callback runs.
        this.routeSession.startSession(bundle, new RemotePlaybackClient.SessionActionCallback() {
            @Override
            public void onError(String s, int i, Bundle bundle) {
                Log.d(tag, "startSession() -> [" + i + "] " + s);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();

                        disconnectSession();
                    }
                });


            }

            @Override
            public void onResult(Bundle bundle, String s, MediaSessionStatus mediaSessionStatus) {
                Log.d(tag, "startSession() -> " + s);

                // The status callback and sessionId are set before sendRequest, which puts
                // sessionId into the intent.
                registerSessionCallback();

                sessionId = s;

                sendRequest(obj.toString(), new MediaRouter.ControlRequestCallback() {
                    @Override
                    public void onError(String errorMessage, Bundle extended) {

                        Log.d(tag, "Cast error. " + errorMessage);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();

                                disconnectSession();
                            }
                        });

                    }

                    @Override
                    public void onResult(Bundle resultInfo) {
                        Log.d(tag, "Cast started!");

                        dialog.dismiss();

                        // Audio is turned on only after the first request succeeds; resetSession
                        // turns it off again.
                        gameManager.setAudioEnabled(true);

                    }


                });
            }
        });

        Log.d(tag, "startCastService()");
    }

    /**
     * Providers are compared with equals against each item's provider; the first match decides.
     */
    private boolean containsItem(MediaRouteProvider provider) {
        for(ParamStore i : sessionItems) {
            if (provider.equals(i.getProvider())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no item owns the provider; onRouteSelected checks containsItem first so
     * currentItem is set.
     */
    private ParamStore findItem(MediaRouteProvider provider) {
        for(ParamStore i : sessionItems) {
            if (provider.equals(i.getProvider())) {
                return i;
            }
        }
        return null;
    }

    private boolean isSessionActive() {
        return this.selectedRoute != null;
    }


    /**
     * Forces both dimensions to the theme's button size, e.g. a size of 96 measures the button at
     * exactly 96 by 96 whatever the toolbar offers.
     */
    private void initMediaRouteButton() {
        Log.d(tag, "initMediaRouteButton()");
        final int size = activity.getBingoTheme().getButtonSize();

        this.mediaRouteButton = new MediaRouteButton(activity) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int exactSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
                super.onMeasure(exactSpec, exactSpec);
            }
        };

        this.mediaRouteButton.setBackgroundDrawable(activity.getBingoTheme().createToggleDrawable(size));
        this.mediaRouteButton.setVisibility(View.GONE);


        activity.getHeaderToolbar().addRightView(this.mediaRouteButton);

    }

    /**
     * False while no item is connected, so unselect events for any route are ignored then.
     */
    private boolean isCurrentItem(MediaRouteProvider provider) {
        if (currentItem == null) {
            return false;
        }
        return provider.equals(currentItem.getProvider());
    }

    /**
     * Uses the GameManager singleton rather than the activity's manager; gameSession and
     * routeSession keep their values.
     */
    private void resetSession() {

        GameManager.getInstance().setAudioEnabled(false);

        sessionId = null;
        selectedRoute = null;
        currentItem = null;
    }

    /**
     * The unselect reaches onRouteUnselected with the disconnected reason, where the session is
     * reset and providers registered again.
     */
    private void disconnectSession() {

        if (this.mediaRouter != null && isSessionActive()) {
            this.mediaRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
        }

    }

    /** Unselects the current route with the stopped reason. */
    public void stopSession() {

        if (this.mediaRouter != null && isSessionActive()) {
            this.mediaRouter.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
        }


    }

    /**
     * Adds the current gameSession id to the caller's object, changing it, then sends it; with no
     * active session nothing is sent and neither log line appears. Errors are only logged, never
     * thrown.
     */
    public void sendMessage(JSONObject message) throws JSONException {

        message.put("gameSession", gameSession);



        sendRequest(message.toString(), new MediaRouter.ControlRequestCallback() {
            @Override
            public void onError(String s, Bundle bundle) {
                Log.e(tag, "sendMessage() -> " + s);
            }

            @Override
            public void onResult(Bundle bundle) {
                Log.d(tag, "sendMessage() -> Success!");
            }
        });


    }


    public boolean isConnected() {
        return isSessionActive();
    }

    /**
     * Requires onCreateRouter to have run, since the button is created there.
     */
    public void setButtonVisibility(int visibility) {
        this.mediaRouteButton.setVisibility(visibility);
    }


    /**
     * Items must be added before initRouter, or they are registered only when a disconnect runs
     * addItemRoutes again.
     */
    public void addItem(ParamStore item) {

        sessionItems.add(item);

    }

    /**
     * Returns true only when Play services report success; otherwise it returns false at once and,
     * unless the user earlier asked not to see it again, queues a dialog through postDialog.
     */
    protected boolean checkPlayServices(final BaseGameActivity gameActivity) {

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(gameActivity);

        PurchaseStore p = gameActivity.getSettingsStore();

        if (resultCode == ConnectionResult.SUCCESS) {

            return true;

        } else {

            if (p.getBoolean(GameSetting.GOOGLE_PLAY_DIALOG_HIDDEN) == false) {



                gameActivity.postDialog(new BaseGameActivity.DialogCallback() {
                    @Override
                    public void onShow() {

                        final ConfirmDialog dialog = new ConfirmDialog();
                        dialog.setMessage(StringIds.play_services_required);
                        dialog.setContentLayout(LayoutIds.dialog_play_services);
                        dialog.setPositiveButton(StringIds.OK_TEXT, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CmCheckBox cb = dialog.getView().findViewById(ViewIds.checkbox_dont_show_again);

                                // Stores the checkbox state as it is, so leaving it unticked keeps
                                // the dialog appearing on later checks.
                                p.putBoolean(GameSetting.GOOGLE_PLAY_DIALOG_HIDDEN, cb.isChecked());

                                dialog.dismiss();

                            }
                        });
                        dialog.setTargetFragment(gameActivity.findFragmentByClass(BaseFragment.class),0);
                        dialog.showDialog(gameActivity.getSupportFragmentManager());



                    }
                });

            }
            return false;
        }


    }

    protected void showPlayServicesError() {

        CustomToast.makeTextFromResource(1, activity.getApplicationContext(), StringIds.play_services_error, 0).show();

    }

    /**
     * Sets tag and activity and creates the button and the router callback; the router itself is
     * only obtained later in initRouter.
     */
    public void onCreateRouter(BaseGameActivity activity) {

        this.tag = "BSCast";
        Log.d(this.tag, "onCreateMediaRouter()");
        this.activity = activity;
        initMediaRouteButton();

        this.createRouterCallback();

    }



}
