/*
 * Runs the bingo board screen. onCreate copies saved settings into in-game keys, builds the header
 * with a home button, shows or reuses the play fragment, sets up a cast client unless casting is
 * disabled, then loads ads, listens for incoming calls and wires the game manager's listener.
 * Listener callbacks either update the fragment or send JSON messages to the cast receiver.
 * Leaving starts in onBackPressed, which may ask for confirmation, ends the game and requests an
 * interstitial. The interstitial callbacks then use two flags to decide whether to navigate away
 * or restart the board, and returnToRoot chooses between the root screen and a normal exit.
 */
package com.dranorex.bingosetcore.hostside;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;

import app.ads.AdsManager;
import bingo.game.BingoBall;
import base.BaseGameActivity;
import base.CallStateCallback;
import base.ConfirmDialog;
import app.cast.session.CastSessionManager;
import castclient.CastSessionManagerImpl;
import db.PurchaseStore;
import app.bingo.BingoEvent;
import host.HostInfo;
import bingo.manager.BingoListener;
import app.messaging.Action;
import app.messaging.Extra;
import app.messaging.ParamStore;
import app.bingo.play.BingoPlayFragment;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import settings.GameSetting;
import ui.BaseFragment;

import com.dranorex.bingosetcore.RootActivity;
import com.dranorex.customapp.customviews.CmHeaderToolbar;
import com.dranorex.customapp.customviews.CmRectIButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bingo board activity - hosts the gameplay fragment, forwards board events to the
 * fling receiver and handles leaving the game, either back to the root screen or by
 * finishing/going back depending on the user choices
 */

public class BingoBoardActivity extends BaseGameActivity implements AdsManager.InterstitialListener {

    /**
     * The tag is also part of the banner meta-data key, so renaming the class changes which ad id
     * is read.
     */
    private static final String LOG_TAG = BingoBoardActivity.class.getSimpleName();
    /**
     * Set by the home button and cleared when the user cancels the leave dialog; while it is set,
     * leaving goes up to RootActivity whatever the interstitial outcome.
     */
    private boolean returnToRoot;
    /**
     * Each flag records why an interstitial was requested, so the shared finish handler knows
     * whether to navigate away or restart the board. The handler clears each flag after acting on
     * it.
     */
    private boolean interstitialForExit = false, interstitialForResume = false;
    /**
     * Only created, and only called, when flingDisabled is false.
     */
    private CastSessionManager flingClient;
    private boolean flingDisabled;

    private BingoPlayFragment boardFragment;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * Only one of the two telephony hooks is created: the callback from Android S up and the
     * listener below it. onDestroy unregisters whichever one is set.
     */
    private CallStateCallback telephonyCallback;

    private void loadBannerAd(){

        AdsManager adsManager = getAdsManager();
        // When the ads manager is not ready, neither the banner nor the interstitial is loaded,
        // and the meta-data is not read.
        if(adsManager.isAdReady()) {
            try {
                //Read the banner id from the manifest meta-data
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

                // The key is "BANNER_" followed by the simple class name, i.e.
                // "BANNER_BingoBoardActivity".
                String adId = appInfo.metaData.getString("BANNER_" + LOG_TAG);

                LinearLayout bannerHolder = findViewById(ViewIds.bannerHolder);

                adsManager.showBanner(bannerHolder, this, adId, boardFragment);

                adsManager.loadInterstitial(this);

            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, "Error loading meta-data -> " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void registerPhoneStateListener(){

        // A listener is registered only when casting is enabled, the device has telephony and
        // READ_PHONE_STATE is already granted. The permission is checked here but never requested,
        // so without it incoming calls do not pause the board.
        if(!flingDisabled && getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            int result = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (result == PackageManager.PERMISSION_GRANTED) {

                //Pause the board when the phone starts ringing
                telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(
                        Context.TELEPHONY_SERVICE);

                if (telephonyManager != null) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){

                        telephonyCallback = new CallStateCallback() {
                            @Override
                            public void onCallStateChanged(int state) {
                                // Only ringing pauses the board; answering or hanging up
                                // changes nothing.
                                if (state == TelephonyManager.CALL_STATE_RINGING) {
                                    getGameManager().onStateIfWaiting("PAUSED");
                                }
                            }
                        };

                        // The main executor delivers call-state changes on the UI thread, where
                        // the game manager is called.
                        telephonyManager.registerTelephonyCallback(getMainExecutor(), telephonyCallback);
                    }else{
                        phoneStateListener = new PhoneStateListener() {
                            @Override
                            public void onCallStateChanged(int state, String phoneNumber) {
                                if (state == TelephonyManager.CALL_STATE_RINGING) {
                                    getGameManager().onStateIfWaiting("PAUSED");
                                }
                            }
                        };

                        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                    }
                }
            } else {
                Log.e("BS_Bluetooth", "READ_PHONE_STATE permission has not been granted.");
            }
        }
    }

    private void requestExitInterstitial(){
        // The flag is set before the ad is shown, so handleInterstitialFinished treats whichever
        // callback follows as an exit.
        interstitialForExit = true;
        showInterstitialAd(this);
    }

    private void endGameSession(){

        // When the manager reports no board, nothing happens: no cast stop, no interstitial and
        // therefore no navigation.
        if(!getGameManager().hasNoBoard()) {

            boardFragment.logLeaveBoard();
            getGameManager().endGame();

            if (!flingDisabled) {
                flingClient.stopSession();
            }

            // Nothing leaves the screen here; navigation waits for an interstitial callback to
            // reach handleInterstitialFinished.
            requestExitInterstitial();
        }
    }

    private void setupBoardCallbacks() {

        // Some callbacks change the fragment's buttons or cards. Others send a small JSON object
        // to the cast receiver and do nothing when casting is disabled. onBallDrawn and
        // onPatternsChanged do both. A JSONException from put drops that message without notice.
        getGameManager().setListener(new BingoListener() {

            @Override
            public void onRequestBall() {
                boardFragment.setBingoEnabled(true);
            }

            @Override
            public void onInitialBall() {
                boardFragment.enableClaimButton();
            }

            @Override
            public void onEvent(BingoEvent event, String value) {
                if(!flingDisabled) {
                    JSONObject message = new JSONObject();
                    try {
                        // The media id joins the event name and the value with an underscore: an
                        // event named X with value 3 gives "X_3".
                        message.put("mediaId", event.name() + "_" + value);
                        message.put("text", getString(event.getMessageRes()));
                        flingClient.sendMessage(message);
                    } catch (JSONException e){
                        //Do nothing
                    }
                }
            }

            @Override
            public void setInteractive(boolean interactive) {
                boardFragment.setBingoButtonsEnabled(interactive);
            }

            @Override
            public void setMarkersVisibility(int visibility) {
                if(!flingDisabled) {
                    JSONObject message = new JSONObject();
                    try {
                        message.put("setMarkedNumbersVisibility", visibility);
                        flingClient.sendMessage(message);
                    } catch (JSONException e){
                        //Do nothing
                    }
                }
            }

            @Override
            public void onWaitingStart() {
                boardFragment.enablePauseButton();
            }

            @Override
            public void runAction(final bingo.manager.Action task) {
                // Game actions are run through runOnUiThread, so they may touch views even when
                // the manager calls from another thread; on the UI thread they run at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        task.execute();
                    }
                });
            }

            @Override
            public void onReset() {
                if(!flingDisabled) {
                    JSONObject message = new JSONObject();
                    try {
                        message.put("restartGame", true);
                        flingClient.sendMessage(message);
                    } catch (JSONException e){
                        //Do nothing
                    }
                }
            }

            @Override
            public void setMuted(boolean isMuted) {
                if(!flingDisabled) {
                    JSONObject message = new JSONObject();
                    try {
                        message.put("muted", isMuted);
                        flingClient.sendMessage(message);
                    } catch (JSONException e){
                        //Do nothing
                    }
                }
            }

            @Override
            public void onBallDrawn(BingoBall drawnBall) {

                boardFragment.showDrawnBall(drawnBall);
                if(!flingDisabled) {
                    JSONObject message = new JSONObject();
                    try {
                        // The receiver gets both the ball as JSON and its label as the media file
                        // name.
                        message.put("presentBall", drawnBall.toJson());
                        message.put("mediaFile", drawnBall.getLabel());
                        flingClient.sendMessage(message);
                    } catch (JSONException e) {
                        //Do nothing
                    }
                }
            }

            @Override
            public void setEmptyCard(boolean announced) {
                boardFragment.disableBingoButtons(announced);
            }

            @Override
            public void onPatternsChanged(JSONArray patterns) {
                if(!flingDisabled) {
                    JSONObject message = new JSONObject();
                    try {
                        message.put("updatePatterns", patterns);
                        flingClient.sendMessage(message);
                    } catch (JSONException e){
                        //Do nothing
                    }
                }
                // The cards refresh even when casting is disabled or the message could not be
                // built.
                boardFragment.refreshCards();
            }
        });
    }

    private void handleInterstitialFinished(boolean success){

        Log.d(LOG_TAG, "@@@ manageInterstitialFinished");

        // If both flags are set, exit wins and the resume flag stays set.
        if(interstitialForExit){
            navigateAfterInterstitial(success);
            interstitialForExit = false;
        }else if(interstitialForResume) {
            boardFragment.restartGame();
            interstitialForResume = false;

            // After the restart, a confirm dialog still on top, such as the one opened in
            // onInterstitialShown, is closed.
            Fragment f = getCurrentFragment();
            if (f instanceof ConfirmDialog) {
                ConfirmDialog d = (ConfirmDialog) f;
                d.dismiss();
            }
        }
    }

    /**
     * When returnToRoot is set, the argument is ignored. Otherwise true calls finish() and false
     * calls navigateBack().
     */
    private void navigateAfterInterstitial(boolean navigateBack){
        // The root screen is reached by navigating up, so the home button leads there whatever the
        // interstitial reported.
        if(returnToRoot){
            NavUtils.navigateUpTo(this, new Intent(this, RootActivity.class));
        }else {
            if(navigateBack) {
                finish();
            }else{
                navigateBack();
            }
        }
    }

    private void updateMarkersVisibility(){

        PurchaseStore store = getSettingsStore();
        // The in-game copy is stored as a View visibility constant, VISIBLE or INVISIBLE, not as a
        // boolean.
        if(store.getBoolean(GameSetting.BOARD_MARKERS_VISIBILITY)){
            store.putInt(GameSetting.BOARD_MARKERS_VISIBILITY_INGAME, View.VISIBLE);
        }else{
            store.putInt(GameSetting.BOARD_MARKERS_VISIBILITY_INGAME, View.INVISIBLE);
        }
    }

    private void updateSoundSetting(){

        PurchaseStore store = getSettingsStore();
        // Each onCreate overwrites the in-game sound flag with the saved preference, so every
        // board starts from that setting.
        boolean soundSetting = store.getBoolean(GameSetting.SOUND_ENABLED);
        store.putBoolean(GameSetting.SOUND_ENABLED_INGAME, soundSetting);
    }

    /**
     * Not shown passes false, so an exit request goes through navigateBack(). Failed and closed pass true,
     * which finishes.
     */
    @Override
    public void onInterstitialNotShown() {
        handleInterstitialFinished(false);
    }

    @Override
    public void onInterstitialFailed() {
        handleInterstitialFinished(true);
    }

    @Override
    public void onInterstitialShown() {
        // While the ad shows, a dialog with the interstitial layout and no cancel listener is put
        // on top, targeted at the first BaseFragment found. A later resume closes it; an exit
        // navigates away instead.
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.setContentLayout(LayoutIds.interstitialDialog);
        dialog.setCancelListener(null);
        dialog.setTargetFragment(findFragmentByClass(BaseFragment.class), 0);
        dialog.showDialog(getSupportFragmentManager());
    }

    @Override
    public void onInterstitialAdClosed() {
        handleInterstitialFinished(true);
    }

    @Override
    public Context getContext() {
        // The activity itself is the context handed to the interstitial listener.
        return this;
    }

    public void showResumeInterstitial(){
        // Mirrors requestExitInterstitial, so the next interstitial callback restarts the board
        // instead of leaving.
        interstitialForResume = true;
        showInterstitialAd(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen clears the fragment's awaiting-result state.
        if(boardFragment != null && boardFragment.isAwaitingResult()){
            boardFragment.resetAwaitingResult();
        }
    }

    @Override
    protected void onPause() {
        // The pause request is sent before the base class pauses, each time the activity leaves
        // the foreground.
        getGameManager().onStateIfWaiting("PAUSED");
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Route callbacks are added in onStart and removed in onStop, so route changes are only
        // followed while the screen is visible.
        if(!flingDisabled) {
            flingClient.addRouteCallback();
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        if(!flingDisabled) {
            flingClient.removeRouteCallback();
        }
    }

    @Override
    public void onBackPressed(){

        Fragment fragment = getCurrentFragment();

        // Back presses are ignored while a dialog is current, so a second leave dialog cannot
        // stack on the first.
        if(fragment instanceof ConfirmDialog){
            //Don't do anything - user is already confirming operation
        } else {
            if (fragment instanceof BingoPlayFragment) {

                //Pause the game; end it straight away or ask the user to confirm leaving
                boolean transitioning = getGameManager().onStateIfWaiting("PAUSED");
                // A game that didn't start a pause transition and has no ball drawn yet ends
                // without asking. In every other case the user must confirm.
                if (!transitioning && getGameManager().isBoardEmpty()) {
                    // Ends the game and asks for the exit interstitial without showing a dialog.
                    endGameSession();
                } else {
                    final ConfirmDialog dialog = new ConfirmDialog();
                    dialog.setTitle(StringIds.leaveGameTitle);
                    dialog.setPositiveButton(StringIds.leaveGameConfirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            endGameSession();
                        }
                    });

                    dialog.setNegativeButton(StringIds.leaveGameCancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancelling clears returnToRoot, so a later plain back press after a
                            // home tap does not jump to the root screen.
                            returnToRoot = false;
                            dialog.dismiss();
                        }
                    });

                    dialog.setTargetFragment(boardFragment, 0);
                    dialog.showDialog(getSupportFragmentManager());
                }
            } else {
                // Any fragment other than the board gets the default back handling from the base
                // activity.
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        updateSoundSetting();
        updateMarkersVisibility();

        // This must be read before the cast setup, registerPhoneStateListener and onStart, which
        // all branch on it.
        flingDisabled = isFlingDisabled();
        returnToRoot = false;
        setContentView(LayoutIds.activityBingoBoard);

        setHeaderLayout(ViewIds.headerLayout);
        setFragmentContainer(ViewIds.fragmentContainer);

        setHeaderToolbar((CmHeaderToolbar)findViewById(ViewIds.headerToolbar));
        getHeaderToolbar().showByTag("btnNavigation");

        CmRectIButton btnHome = new CmRectIButton(this);
        btnHome.setContentDescription("btnHome");
        btnHome.setImageResource(DrawableIds.homeIcon);

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToRoot = true;
                onBackPressed();
            }
        });

        getHeaderToolbar().addLeftView(btnHome);

        // An existing current fragment is reused and cast to BingoPlayFragment instead of adding a
        // second board.
        if(currentFragment == null){
            boardFragment = new BingoPlayFragment();
            showFragment(boardFragment, false);
        }else{
            boardFragment = (BingoPlayFragment) currentFragment;
        }

        if (!flingDisabled) {
            if (flingClient == null) {

                ParamStore params = new ParamStore();

                // The params name the receiving component and the intent action and extra that
                // carry commands to it.
                params.setProvider(new HostInfo(this, "com.dranorex.bingoset.fling"));
                params.putAction(Action.ACTION_REQUEST, "fling.media.intent.action.ACTION_SEND_COMMAND");
                params.putExtra(Extra.EXTRA_DATA, "fling.media.intent.extra.COMMAND");

                flingClient = new CastSessionManagerImpl();
                flingClient.addItem(params);
                flingClient.onCreateRouter(this);
            }

            // The cast button is made visible here only when a session is already connected.
            if (flingClient.isConnected()) {
                flingClient.setButtonVisibility(View.VISIBLE);
            }
        }

        // This must run after boardFragment is assigned, because showBanner receives the fragment;
        // setupBoardCallbacks needs it too.
        loadBannerAd();

        registerPhoneStateListener();

        setupBoardCallbacks();

        //Keep screen on during game
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {

        if(!flingDisabled){
            flingClient.onDestroy();
        }

        if(telephonyManager != null){

            // Only the hook that registerPhoneStateListener created is non-null, so this releases
            // exactly the one that was registered.
            if(phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }else if(telephonyCallback != null){
                // unregisterTelephonyCallback exists only from Android S, which is also the only
                // case in which the callback was created.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                }
            }
        }
        super.onDestroy();
    }
}
