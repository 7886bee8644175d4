/*
 * Shows the player's bingo cards in a vertical pager with two controls: a leave button in the
 * header toolbar and a bingo-call button that checks the cards over Bluetooth through a
 * BluetoothController created in onCreateView. A bingo call goes through checkCards, which asks
 * for permissions, reports a broken setup, or starts advertising. Package-private methods let code
 * in the same package update one shared progress dialog and pass the verdict to
 * handleBingoResults, which blinks the cards using timed runnables on uiHandler. Daubs reported
 * through onSaved update counters shared by the analytics methods, and the permission launcher is
 * registered in onCreate before requestBluetoothPermissions can use it.
 */
package app.bluetooth;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.ads.AdsManager;
import app.ads.BannerCallback;

import ui.BaseFragment;
import base.BaseGameActivity;
import base.ConfirmDialog;
import base.SaveListener;

import com.dranorex.bingosetcore.customtools.CmBingoButton;
import com.dranorex.bingosetcore.playerside.BingoPlayerActivity;
import com.dranorex.bingosetcore.playerside.common.pager.CardsVerticalPager;
import com.dranorex.customapp.customviews.CmDialogTextView;
import com.dranorex.customapp.customviews.CmRectIButton;

import db.PurchaseStore;

import app.bingo.events.BingoEvent;

import bingo.manager.BingoTheme;
import bingo.manager.GameManager;

import bingo.model.BingoCard;
import bingo.model.CardStatus;

import resources.R;

import settings.GameSetting;

import theme.BaseTheme;

import app.ui.CustomToast;
import app.ui.DismissListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayerCardsFragment extends BaseFragment implements View.OnClickListener, SaveListener, BannerCallback, AdsManager.InterstitialListener {

    /**
     * Set once in onCreate; logLeaveCards measures total_time_elapsed from it.
     */
    private long sessionStartTimeMillis;

    /**
     * Start of the current round; logRestartCards moves it forward to the time of each restart.
     */
    private long roundStartTimeMillis;
    /**
     * Counted up by logRestartCards, and by logLeaveCards only while a round has marks.
     */
    private int roundsPlayed;
    /**
     * Incremented once per onSaved call and reset to zero by logRestartCards.
     */
    private int daubs;

    /**
     * Set only by the dialog's cancel button, so the dismiss listener can tell a user cancel from
     * a dismissal made by code.
     */
    private boolean scanCancelled;
    /**
     * The single progress dialog, or null when none is open; its dismiss listener sets it back to
     * null, and most helpers below do nothing while it is null.
     */
    private ConfirmDialog dialog;

    private View rootView;
    private CardsVerticalPager cardsPager;

    private BluetoothController btController;
    private ActivityResultLauncher<String[]> permissionLauncher;

    private final String clearButtonTag = "btnClear";

    private CmBingoButton bingoButton;
    private CmRectIButton clearButton;
    /**
     * Set by either result callback and read or cleared through isResultReceived and
     * resetResultFlag.
     */
    private boolean resultReceived = false;

    private void onPermissionsResult(Map<String, Boolean> permissions) {

        boolean allGranted = true;

        // Any single denial blocks the scan; an empty map has no false value, so it counts as all
        // granted and the scan starts.
        if (permissions.containsValue(false)) {
            allGranted = false;
        }

        if (!allGranted) {
            CustomToast.makeTextFromResource(2,
                getContext(), R.string.msg_app_permission, 0).show();
        } else {
            //All permissions granted. Start Bluetooth scan.
            startBluetoothScan();
        }
    }

    private void checkCards() {
        // The checks run in order: permissions first, then modes. Advertising starts only when
        // both pass. With the permissions granted earlier, the modes are set up here on first use.
        if (btController.hasPermissions() && !btController.hasModes()) {
            btController.initBluetooth();
        }
        if (!btController.hasPermissions()) {
            btController.requestPermissions();
        } else if (!btController.hasModes()) {
            // Reached when permissions exist but the modes are still missing even after
            // initBluetooth, so advertising is not attempted.
            CustomToast.makeTextFromResource(2,
                getContext(), R.string.msg_app_broken, 0).show();
        } else {
            btController.enableAdvertising();
            // The check event is logged only on this branch, after advertising has started.
            logPlayerChecksCards();
        }
    }

    private void registerPermissionLauncher() {
        ActivityResultContracts.RequestMultiplePermissions contract =
            new ActivityResultContracts.RequestMultiplePermissions();

        // The launcher is registered on the host activity, and its result is routed to
        // onPermissionsResult; requestBluetoothPermissions launches it.
        permissionLauncher = getGameActivity().registerForActivityResult(contract,
            this::onPermissionsResult);
    }

    private void startBluetoothScan() {

        // btController is null until onCreateView runs, so a permission result that arrives
        // earlier shows an error toast instead of failing.
        if (btController == null) {
            CustomToast.makeTextFromResource(2,
                getContext(), R.string.msg_unexpected_error, 0).show();
        } else if (btController.hasPermissions()) {
            // Unlike checkCards, this initialises Bluetooth unconditionally before advertising and
            // logs no event.
            btController.initBluetooth();
            btController.enableAdvertising();
        } else {
            CustomToast.makeTextFromResource(2,
                getContext(), R.string.msg_app_permission, 0).show();
        }
    }

    private void setupCardsPager() {

        // Called from onCreateView and again from onLayoutChanged, so the margins follow the
        // current bar heights each time.
        int statusBarHeight = getBingoTheme().getStatusBarHeight();
        int navigationHeight = getBingoTheme().getNavigationBarHeight();

        this.cardsPager = rootView.findViewById(R.id.cards_vertical_pager);
        this.cardsPager.setupPager(this);

        // The cast relies on the pager sitting inside a RelativeLayout in fragment_pcards_layout.
        RelativeLayout.LayoutParams pagerParams = (RelativeLayout.LayoutParams) this.cardsPager.getLayoutParams();
        pagerParams.setMargins(0, statusBarHeight, 0, navigationHeight);
        this.cardsPager.setLayoutParams(pagerParams);
    }

    private void animateCorrectCards(final List<BingoCard> correctCards) {

        // Disabling the call button first keeps a second bingo call from starting while the
        // winning cards blink.
        setBingoEnabled(false);

        CustomToast.makeTextFromResource(0,
            getContext(), R.string.msg_bingo_correct, 0).show();

        getGameManager().markNumbers(correctCards);
        cardsPager.refreshAdapter();

        final Runnable runnable = new Runnable() {

            private int step = 0;

            @Override
            public void run() {
                // Even steps unmark and odd steps mark: steps 0 to 5 run at 1000, 1400, 1800,
                // 2200, 2600 and 3000 ms, so the cards end marked after six toggles.
                if (step % 2 == 0) {
                    getGameManager().unmarkCells(correctCards);
                } else {
                    getGameManager().markNumbers(correctCards);
                }

                cardsPager.refreshAdapter();

                // The step is checked before incrementing, so the runnable stops rescheduling
                // itself after step 5.
                if (step < 5) {
                    step++;
                    uiHandler.postDelayed(this, 400);
                }
            }
        };

        uiHandler.postDelayed(runnable, 1000);
    }

    private void animateIncorrectCards(final List<BingoCard> cards) {

        CustomToast.makeTextFromResource(1,
            getContext(), R.string.msg_bingo_failed, 1).show();

        getGameManager().markIncorrect(cards);
        cardsPager.refreshAdapter();

        final Runnable runnable = new Runnable() {

            private int step = 0;

            @Override
            public void run() {
                // Steps 0 to 7 run every 300 ms after the first 1000 ms delay, the last at 3100
                // ms; step 7 is odd, so the cards are marked incorrect once more before the final
                // branch.
                if (step % 2 == 0) {
                    getGameManager().unmarkIncorrect(cards);
                } else {
                    getGameManager().markIncorrect(cards);
                }

                cardsPager.refreshAdapter();

                if (step < 7) {
                    step++;
                    uiHandler.postDelayed(this, 300);
                } else {
                    // Runs only on the last step, after the final toggle and refresh.
                    GameManager.getInstance().markCorrect(cards);
                }
            }
        };

        uiHandler.postDelayed(runnable, 1000);
    }

    private void showLeaveDialog () {

        if (cardsPager != null){
            // Nothing is shown if a ConfirmDialog is already the current fragment, so repeated
            // taps do not stack dialogs.
            if (!(((BaseGameActivity)getActivity()).getCurrentFragment() instanceof ConfirmDialog)) {
                // With no marked cards the tap does nothing; onCreateView and onBingoCalled keep
                // the leave button disabled in that state.
                if (getGameManager().hasMarkedCards()) {

                    ConfirmDialog leaveDialog = new ConfirmDialog();

                    leaveDialog.setMessage(R.string.msg_leave_cards);
                    leaveDialog.setPositiveButton(R.string.btn_leave, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Leaving dismisses first and then lets the player activity run its
                            // ad-then-reset flow.
                            leaveDialog.dismiss();
                            ((BingoPlayerActivity)getActivity()).showAdBeforeReset();
                        }
                    });

                    leaveDialog.setNegativeButton(R.string.btn_stay, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            leaveDialog.dismiss();
                        }
                    });

                    leaveDialog.setTargetFragment(this, 0);
                    leaveDialog.showDialog(getParentFragmentManager());
                }
            }
        }
    }

    private void logRestartCards() {
        long currentTime = System.currentTimeMillis();

        Bundle params = new Bundle();
        // For example, a round started at 10000 ms and restarted at 70000 ms logs 60000.
        params.putLong("time_elapsed", currentTime - roundStartTimeMillis);
        params.putInt("daubs", daubs);
        params.putString("bingo_type", getGameManager().getBingoType().getName());
        logEvent(BingoEvent.RESTART_CARDS, params);

        // The counters are reset only after logging, so the event reports the round that just
        // ended.
        roundStartTimeMillis = currentTime;
        roundsPlayed++;
        daubs = 0;
    }

    private void logLeaveCards() {
        long currentTime = System.currentTimeMillis();
        Bundle params = new Bundle();

        // An enabled leave button means the round has at least one daub since the last restart, so
        // that partial round is counted and its time and daubs are logged.
        if(clearButton.isEnabled()) {
            roundsPlayed++;
            params.putLong("round_time_elapsed", currentTime - roundStartTimeMillis);
            params.putInt("daubs", daubs);
        }

        params.putInt("rounds_played", roundsPlayed);
        params.putString("bingo_type", getGameManager().getBingoType().getName());
        params.putLong("total_time_elapsed", currentTime - sessionStartTimeMillis);
        logEvent(BingoEvent.LEAVE_CARDS, params);
    }

    private void logPlayerChecksCards() {
        long currentTime = System.currentTimeMillis();

        Bundle params = new Bundle();
        // Reads the round counters without changing them, so several checks in one round report
        // growing times.
        params.putInt("daubs", daubs);
        params.putLong("time_elapsed", currentTime - roundStartTimeMillis);
        params.putString("bingo_type", getGameManager().getBingoType().getName());

        logEvent(BingoEvent.PLAYER_CHECKS_CARDS, params);
    }

    // Ad

    @Override
    public void onInterstitialNotShown() {
    }

    /**
     * These listener callbacks, registered in onViewCreated, take no action in this fragment.
     */
    @Override
    public void onInterstitialFailed() {
    }

    @Override
    public void onInterstitialShown() {
    }

    @Override
    public void onInterstitialAdClosed() {
    }

    // Overrides ----------------------------------------------------------------------------------

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerInterstitialListener(this);
    }

    @Override
    public void onLayoutChanged() {
        // getContext is null while detached, and in that case the theme is not rebuilt.
        if (getContext() != null) {
            // Update cell sizes & drawables
            BingoTheme theme = getBingoTheme();
            GameManager manager = getGameManager();
            theme.updateCellSizes(getContext(), manager.getGameMode(), manager.getBingoType());
            // Drawables are reloaded after the sizes change so they match the new cell sizes
            // before the pager is set up again.
            theme.loadDrawables(getContext(), manager.getCards());

            // Setup cards pager
            setupCardsPager();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Init session info
        sessionStartTimeMillis = System.currentTimeMillis();
        // The first round starts with the session, so its time_elapsed is measured from fragment
        // creation.
        roundStartTimeMillis = sessionStartTimeMillis;

        // Update cell sizes & drawables
        GameManager manager = getGameManager();
        BingoTheme theme = getBingoTheme();
        // Registering here makes every save from the game manager reach onSaved, which drives the
        // daub count and button states.
        manager.setSaveListener(this);
        theme.updateCellSizes(getContext(), manager.getGameMode(), manager.getBingoType());
        theme.loadDrawables(getContext(), manager.getCards());

        // Register permission request
        registerPermissionLauncher();

        // super.onCreate runs last, after the theme is prepared and the launcher is registered.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pcards_layout, container, false);

        // Game settings
        GameManager manager = getGameManager();

        // Theme settings
        BaseTheme theme = getBingoTheme();

        // Bingo call button
        bingoButton = rootView.findViewById(R.id.bingo_call_button);
        // Text size is 5% of screen width, for example 54 on a 1080-pixel-wide screen.
        bingoButton.setTextProperties(theme.getScreenWidth() * 0.05f);
        bingoButton.setText(R.string.label_bingo_call_button);
        bingoButton.setOnClickListener(this);
        RelativeLayout.LayoutParams bingoParams = (RelativeLayout.LayoutParams) bingoButton.getLayoutParams();
        // Half a base unit above the button; the cards start below it (fragment_pcards_layout).
        bingoParams.setMargins(0, theme.getBaseUnit() / 2, 0, 0);
        bingoButton.setLayoutParams(bingoParams);

        // Leave game button
        clearButton = new CmRectIButton(getContext());
        // The content description doubles as the tag that onDestroy uses to remove this button from the
        // toolbar.
        clearButton.setContentDescription(clearButtonTag);
        clearButton.setImageResource(R.drawable.ic_leave_cards);
        clearButton.setOnClickListener(this);
        getHeaderToolbar().addRightView(clearButton);

        // A restored game that already has marks starts with both buttons usable; a fresh one
        // waits for the first daub.
        if (manager.hasMarkedCards()) {
            clearButton.setEnabled(true);
            setBingoEnabled(true);
        } else {
            clearButton.setEnabled(false);
            setBingoEnabled(false);
        }

        // Handle permissions
        getGameActivity().setPermissionsListener(new BaseGameActivity.PermissionsListener() {

            @Override
            public void onResult(Map permissionsStatus) {
                // The status map is ignored, because startBluetoothScan checks the permissions
                // itself.
                startBluetoothScan();
            }
        });
        Log.d("BS_Bluetooth", "Iniciando cliente BT.");
        // A new controller is made for each view; onActivityResult, onRequestPermissionsResult and
        // onDestroy all use it without a null check.
        btController = new BluetoothController(this);
        setupCardsPager();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        btController.onActivityResult(requestCode, resultCode, data);
        // The flag is raised after forwarding, so a caller polling isResultReceived sees it only
        // once the controller has handled the result.
        resultReceived = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        btController.onPermissionResult(requestCode, permissions, grantResults);

        resultReceived = true;
    }

    @Override
    public void onDestroy() {

        // The toolbar button is found by the tag set in onCreateView; the pager is cleared and
        // Bluetooth is disconnected and stopped before the base class tears down.
        getHeaderToolbar().removeByTag(clearButtonTag);

        // Clean card pager
        cardsPager.refreshCards();

        // Stop Bluetooth services
        btController.disconnectAll();
        btController.stopBtManager();

        super.onDestroy();
    }

    @Override
    public void onSaved() {
        // Every save counts as one daub, including repeats on the same cell.
        daubs++;

        // The enabled checks skip redundant updates; setBingoEnabled posts its change, so the
        // bingo check can read the old state for a moment.
        if (!clearButton.isEnabled()) {
            clearButton.setEnabled(true);
        }
        if (!bingoButton.isEnabled()) {
            setBingoEnabled(true);
        }
    }

    public void onBingoCalled() {
        // Logging first records the finished round and resets the counters before the cards are
        // cleared.
        logRestartCards();
        cardsPager.refreshCards();
        // Both buttons stay disabled until the next daub re-enables them through onSaved.
        clearButton.setEnabled(false);

        if (bingoButton.isEnabled()) setBingoEnabled(false);

        PurchaseStore pStore = getSettingsStore();
        GameSetting howMany = GameSetting.COUNT_TO_RATE2;
        int count = pStore.getInt(howMany);

        // The stored counter grows by one per bingo and stays at 222 once it gets there.
        if (count != 222) {
            pStore.putInt(howMany, count + 1);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the two stored buttons; other clicks are ignored.
        if (v.equals(clearButton)) {
            showLeaveDialog();
        } else if (v.equals(bingoButton)) {
            checkCards();
        }
    }

    // Methods ------------------------------------------------------------------------------------

    public void requestBluetoothPermissions() {

        String[] permissions = {
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_ADVERTISE",
            "android.permission.BLUETOOTH_SCAN",
        };
        // The launcher's answer goes to onPermissionsResult, which starts the scan only if every
        // permission was granted.
        permissionLauncher.launch(permissions);
    }

    public void endSession() {

        // Stop Bluetooth services
        btController.disconnectAll();

        logLeaveCards();
    }

    public boolean isResultReceived() {
        return resultReceived;
    }

    public void resetResultFlag() {
        resultReceived = false;
    }

    void handleBingoResults(ArrayList<BingoCard> result) {

        if (dialog != null) {
            // Any open progress dialog is closed before the verdict is shown.
            dialog.dismiss();
        }

        if (result.isEmpty()) {
            CustomToast.makeTextFromResource(1,
                getContext(), R.string.msg_bingo_failed, 1).show();
        } else {

            List<BingoCard> correctCards = new ArrayList<>();
            List<BingoCard> incorrectCards = new ArrayList<>();

            // Cards with any other status are ignored, so a result made only of such cards shows
            // nothing after the dialog closes.
            for (BingoCard card : result) {

                if (card.getStatus().equals(CardStatus.INCORRECT_NUMBERS)) {
                    incorrectCards.add(card);
                } else if (card.getStatus().equals(CardStatus.BINGO_CORRECT)) {
                    correctCards.add(card);
                }
            }

            // Correct cards win: for [BINGO_CORRECT, INCORRECT_NUMBERS] only the first card is
            // animated and the incorrect one is not shown.
            if (correctCards.size() > 0) {
                animateCorrectCards(correctCards);
            } else if (incorrectCards.size() > 0) {
                animateIncorrectCards(incorrectCards);
            }
        }
    }

    // UI ---------------------------------------------------------------------

    void updateBingoButtonText() {
        bingoButton.setText(getResources().getText(R.string.label_bingo_call_button));
    }

    void dismissDialog() {
        // Unlike the other dialog helpers this has no null check, so it needs the scan dialog to
        // be open.
        dialog.dismiss();
    }

    void showRetryPrompt() {

        if (dialog != null) {
            // A retry dismisses the dialog and reruns checkCards, which checks permissions and
            // modes again.
            dialog.setNegativeButton(getResources().getString(R.string.btn_retry), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    checkCards();
                }
            });
        }
    }

    void showScanDialog() {
        // At most one scan dialog exists at a time; the cancel flag is cleared for each new one.
        if (dialog == null) {
            scanCancelled = false;
            dialog = new ConfirmDialog();
            dialog.setMessage(getResources().getString(R.string.label_bingo_call_button));
            dialog.setContentView(new ProgressBar(getContext()));
            dialog.setTargetFragment(PlayerCardsFragment.this, 123456);
            dialog.setPositiveButton(R.string.btn_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scanCancelled = true;
                    dialog.dismiss();
                }
            });
            // The cancel button is the only way out: Back would close the dialog and leave the scan running.
            dialog.setCancelListener(null);
            dialog.setDismissListener(new DismissListener() {
                @Override
                public void onDismiss() {
                    // Only a cancel through the button stops the active mode; dismissals from
                    // handleBingoResults or a retry leave it running.
                    if (scanCancelled) {
                        Log.d("BTManager", "Cancelando el scaneo.");
                        btController.stopActiveMode();
                    }
                    // Clearing the field lets the next showScanDialog create a fresh dialog and
                    // turns the other helpers into no-ops.
                    dialog = null;
                }
            });
            dialog.showDialog(getParentFragmentManager());
        }
    }

    void showTitledMessage(int titleId, int messageId) {
        if (dialog != null) {
            // The progress bar is replaced with a centred message, and the title is set from
            // titleId.
            CmDialogTextView messageView = new CmDialogTextView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

            messageView.setLayoutParams(layoutParams);
            messageView.setGravity(Gravity.CENTER);
            messageView.setText(getResources().getString(messageId));
            dialog.setMessage(titleId);
            dialog.setContentView(messageView);
        }
    }

    void showErrorDialog(int resId) {
        if (dialog != null) {
            CmDialogTextView messageView = new CmDialogTextView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

            messageView.setLayoutParams(layoutParams);
            messageView.setGravity(Gravity.CENTER);
            messageView.setText(getResources().getString(resId));

            // The title is cleared so only the error text remains in the dialog.
            dialog.setMessage(null);
            dialog.setContentView(messageView);
        }
    }

    void showDialogMessage(int resId) {
        // Only the title text changes; the dialog's content view stays as it is.
        if (dialog != null) dialog.setMessage(getResources().getText(resId));
    }

    private void setBingoEnabled(boolean enabled) {

        // The null check covers calls made before onCreateView has found the button.
        if (bingoButton != null) {

            // The change is posted to the button's queue, so it takes effect later on the UI
            // thread, not at the moment of the call.
            bingoButton.post(new Runnable() {

                @Override
                public void run() {
                    bingoButton.setEnabled(enabled);
                }
            });
        }
    }
}
