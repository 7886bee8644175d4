/*
 * Runs the player's screen for one bingo game: it builds the buttons, the ball history, the
 * pattern panel and the board in code, then reacts to taps by drawing balls, pausing, claiming or
 * checking cards. onCreate reads the board type, bingo type and automatic mode from the
 * GameManager, and onCreateView depends on them. onCreateView then picks one of two layouts. In
 * board-only mode everything sits in the header toolbar and the content panel. In board-and-cards
 * mode the grid, the cards pager and a top toolbar are used. The bingo button opens a check
 * dialog: one choice scores this device's cards through evaluateNumbers and the blink animations,
 * and the other hands off to the BluetoothController for other players' cards. The check and
 * progress dialogs share the dialogDismissed flag. Analytics events are built from the bingo type,
 * the board type and the current round's start time.
 */
package app.bingo.play;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.dranorex.bingosetcore.customtools.CmBingoButton;
import com.dranorex.bingosetcore.hostside.BingoBoardActivity;
import com.dranorex.bingosetcore.hostside.hostboard.ui.BBoardView;
import com.dranorex.bingosetcore.playerside.common.pager.CardsVerticalPager;
import com.dranorex.customapp.customviews.CmHeaderToolbar;
import com.dranorex.customapp.customviews.CmOvalIButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.ads.AdsManager;
import app.ads.BannerCallback;
import ui.BaseFragment;
import base.BaseGameActivity;
import base.ConfirmDialog;
import db.PurchaseStore;
import app.bingo.events.BingoEvent;
import bingo.game.BingoBall;
import dalrovel.BoardType;
import bingo.manager.BingoTheme;
import bingo.manager.GameManager;
import bingo.model.BingoCard;
import bingo.model.CardStatus;
import bingo.model.GameType;
import app.resources.ids.ColorIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import settings.GameSetting;
import app.ui.CustomToast;
import app.ui.DismissListener;

/**
 * onBallSelected, onCardTapped and onBoardTapped are overridden here as callbacks from the board
 * and card views, and the banner and interstitial callbacks are empty. Most view setters are
 * posted to uiHandler, so other threads may call them.
 */
public class BingoPlayFragment extends BaseFragment implements View.OnClickListener, BallListener, BannerCallback, AdsManager.InterstitialListener
{
    private View contentView;
    private CmOvalIButton checkButton;
    private CmOvalIButton claimButton;
    private CmOvalIButton ballsVisibilityButton;
    private CmOvalIButton markerToggleButton;
    private CmOvalIButton pauseButton;

    private CmBingoButton bingoButton;

    private CardsVerticalPager cardsPager;
    private BingoBoardView ballHistoryView;
    private CardGridView cardsPanel;
    private BBoardView boardView;
    /**
     * Set from theme.getCellSizeUnit() in both layout branches of onCreateView and passed to the
     * pattern panel by refreshCards.
     */
    private int columnCount;
    private GameType bingoType;
    private BoardType gameMode;
    /**
     * topMargin is the header height plus icon padding, and bottomMargin is the navigation bar
     * height. Both are computed in onCreateView before setupCardsPager reads them, so
     * setupCardsPager must not run earlier.
     */
    private int topMargin, bottomMargin;
    /**
     * startTime is fixed once in onCreate and feeds total_time_elapsed. roundStartTime starts
     * equal to it and is moved to the restart moment by logRestartGame, so every time_elapsed
     * value covers only the current round.
     */
    private long startTime, roundStartTime;
    /**
     * Counts finished rounds: logRestartGame adds one per restart, and logLeaveBoard adds one more
     * for an unfinished round that has at least one ball drawn.
     */
    private int roundCount;

    /**
     * Created in onCreateView, so it is null before the view exists; verifyAndContinueNow checks
     * for that case.
     */
    private BluetoothController cardChecker;

    /**
     * Non-null only while the waiting dialog is on screen. Its dismiss listener sets it back to
     * null, so showProgressDialog never stacks a second one.
     */
    private ConfirmDialog progressDialog;
    /**
     * True only when the user pressed cancel in the check dialog or the progress dialog. Each
     * dialog resets it to false when shown, and its dismiss listener pauses the card checker only
     * in that case.
     */
    private boolean dialogDismissed;
    private ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Set by every forwarded activity result, whatever the request code, and cleared only through
     * resetAwaitingResult.
     */
    private boolean awaitingResult = false;
    /**
     * True when the game is not in automatic mode. It chooses whether the check button or the
     * claim button is shown and wired in onCreateView.
     */
    boolean checkOnTap;

    @Override
    public void onBannerLoaded() {}

    public void onBannerFailed() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is forwarded first and the flag set afterwards, so the controller has handled
        // the result before isAwaitingResult reports it.
        cardChecker.onActivityResult(requestCode, resultCode, data);
        awaitingResult = true;
    }

    /**
     * The board-and-cards branch sizes cells and loads card drawables before onCreateView builds
     * views that use them; onLayoutChanged repeats the same steps. The permission launcher is
     * registered here because registerForActivityResult has to be called during creation, before
     * the fragment is started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        final GameManager game = getGameManager();
        final BingoTheme theme = getBingoTheme();
        startTime = System.currentTimeMillis();
        roundStartTime = startTime;
        bingoType = game.getBingoType();
        gameMode = game.getGameMode();
        checkOnTap = !game.isAutomaticMode();
        if (gameMode.equals(BoardType.BOARD_AND_CARDS)) {
            theme.updateCellSizes(getContext(), game.getGameMode(), game.getBingoType());
            theme.loadDrawables(getContext(), game.getCards());
        }
        registerPermissionLauncher();
        super.onCreate(savedInstanceState);
    }

    /**
     * Posted to uiHandler, so any thread may call it. Unlike setBingoButtonsEnabled it also
     * disables the bingo button in the same runnable. With silent false it shows the bingo-called
     * toast.
     */
    public void  disableBingoButtons(final boolean silent) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ballHistoryView.setBoardEnabled(false);
                claimButton.setEnabled(false);
                checkButton.setEnabled(false);
                checkButton.setImageResource(DrawableIds.ic_check_disabled);
                if(bingoButton!=null) {
                    bingoButton.setEnabled(false);
                }

                if (!silent) {
                    CustomToast.makeTextFromResource(2, getContext(), StringIds.bingo_called, Toast.LENGTH_LONG).show();
                }
            }});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getContext();
        final GameManager game = getGameManager();
        final BingoTheme theme = getBingoTheme();

        // Margins and padding come from the theme so both layouts scale with it; topMargin also
        // covers the toolbar's icon padding.
        final int commonMargin = theme.getHalfMargin();
        final int smallMargin = theme.getMarginUnit();
        final int toolbarPadding = theme.getIconPadding();
        topMargin = theme.getHeaderHeight() + toolbarPadding;
        bottomMargin = getBingoTheme().getNavigationBarHeight();
        CmHeaderToolbar toolbar = getHeaderToolbar();
        // This value is 0 or 4; onClick toggles between the two. 0 selects the visible-balls icon
        // below.
        int ballVisibility = game.getMarkersVisibility();
        List<BingoBall> drawnBalls = game.getDrawnBalls();

        ballHistoryView = new BingoBoardView(context);
        ballHistoryView.setFocusable(false);
        // The number of recent balls the history view shows comes from the stored LAST_BALLS
        // setting.
        ballHistoryView.bindFromConfig(theme, game, this, getSettingsStore().getInt(GameSetting.LAST_BALLS));
        ballHistoryView.updateBalls(drawnBalls);

        checkButton = new CmOvalIButton(context);
        claimButton = new CmOvalIButton(context);
        claimButton.setImageResource(DrawableIds.ic_claim);
        ballsVisibilityButton = new CmOvalIButton(context);
        ballsVisibilityButton.setOnClickListener(this);
        markerToggleButton = new CmOvalIButton(context);
        markerToggleButton.setOnClickListener(this);
        pauseButton = new CmOvalIButton(context);
        pauseButton.setOnClickListener(this);
        pauseButton.setImageResource(DrawableIds.ic_pause);
        // Pause stays disabled until the first ball is drawn; enablePauseButton turns it on after
        // a draw, and restartGame turns it off again.
        if(drawnBalls.isEmpty()) {
            pauseButton.setEnabled(false);
        }

        LinearLayout.LayoutParams cardsPanelLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cardsPanelLayout.gravity = Gravity.BOTTOM;
        cardsPanel = new CardGridView(context);
        cardsPanel.setLayoutParams(cardsPanelLayout);

        LinearLayout.LayoutParams boardLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        boardView = new BBoardView(context);
        boardView.setFocusable(false);
        boardView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        bingoButton = new CmBingoButton(getContext());
        bingoButton.setTextProperties(theme.getBaseSize() * 0.05f);
        // The activity-level permission result is not inspected here: any result goes to
        // verifyAndContinueNow, which checks the permissions itself through the controller.
        getGameActivity().setPermissionsListener(new BaseGameActivity.PermissionsListener() {
            @Override
            public void onResult(Map result) {
                verifyAndContinueNow();
            }
        });

        cardChecker = new BluetoothController(this);

        // Vertical is the board-and-cards layout. The board-only branch below changes it to
        // horizontal before setupBoard reads it.
        int orientation = LinearLayout.VERTICAL;
        // Each branch sets this: the largest cell size in board-only mode and the cell size unit
        // in board-and-cards mode. setupBoard receives it together with the orientation.
        int boardUIRatio;
        // Check if game type is board
        if (gameMode.equals(BoardType.BINGO_BOARD)) {
            // Board-only mode puts the five control buttons and the bingo button into the header
            // toolbar rather than into the layout.
            contentView = inflater.inflate(LayoutIds.fragment_bingo_board, container, false);
            toolbar.addCenterView(checkButton);
            toolbar.addCenterView(claimButton);
            toolbar.addCenterView(pauseButton);
            toolbar.addCenterView(markerToggleButton);
            toolbar.addCenterView(ballsVisibilityButton);

            LinearLayout.LayoutParams bButtonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bButtonParams.setMargins(smallMargin, 0, smallMargin, 0);
            bButtonParams.gravity = Gravity.CENTER_VERTICAL;
            bingoButton.setLayoutParams(bButtonParams);
            toolbar.addCenterView(bingoButton);
            bingoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In board-only mode, Bluetooth must be ready, and this device must be
                    // hosting, before other players' cards can be checked. The board-and-cards
                    // button below opens the dialog directly. With the permissions granted
                    // earlier, hosting is set up here on first use.
                    if (cardChecker.hasPermissions() && !cardChecker.hasTechnologies()) {
                        cardChecker.detectTechnologies();
                    }
                    // The detection above runs first, so the hasTechnologies test in this same tap
                    // already sees its result. A toast is shown only when permissions are granted
                    // but no technology was found.
                    if (!cardChecker.hasPermissions()) {
                        cardChecker.requestLocationPermission();
                    } else if (cardChecker.hasTechnologies()) {
                        showCheckCardsDialog();
                    } else {
                        CustomToast.makeTextFromResource(2, getContext(), StringIds.not_connected, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            columnCount = theme.getCellSizeUnit();
            LinearLayout contentPanel = contentView.findViewById(ViewIds.content_panel);

            // The content panel holds the ball history and the pattern panel. The board is then
            // added to the inflated root, which is cast to LinearLayout, so that layout's root
            // must be a LinearLayout.
            contentPanel.setPadding(0,0,0,smallMargin);
            contentPanel.addView(ballHistoryView);
            contentPanel.addView(cardsPanel);
            contentPanel.setFocusable(false);
            contentPanel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            boardLayout.gravity = Gravity.CENTER_HORIZONTAL;
            boardView.setLayoutParams(boardLayout);
            ((LinearLayout)contentView).addView(boardView);
            boardUIRatio = theme.findMaxCellSize();
            orientation = LinearLayout.HORIZONTAL;
        }
        else {
            // Board-and-cards mode moves the ball history and pattern panel into the header
            // toolbar and hides the ball count there.
            contentView = inflater.inflate(LayoutIds.fragment_board_cards, container, false);
            ballHistoryView.hideBallCount();
            LinearLayout ballsAndCardsLayout = new LinearLayout(context);
            ballsAndCardsLayout.addView(ballHistoryView);
            ballsAndCardsLayout.addView(cardsPanel);
            ballsAndCardsLayout.setPadding(0, toolbarPadding, 0, smallMargin);
            toolbar.addCenterView(ballsAndCardsLayout);

            columnCount = theme.getCellSizeUnit();
            // Reads topMargin and bottomMargin, which were set earlier in this method.
            setupCardsPager(contentView);
            // The grid's top padding keeps it below the header. The bingo button goes in row 0
            // across both columns, and the board goes in row 1, column 0.
            GridLayout gridLayout = contentView.findViewById(ViewIds.board_grid);
            gridLayout.setPadding(0, topMargin, 0, 0);

            // Divider between the toolbar buttons
            GradientDrawable divider = new GradientDrawable();
            divider.setSize(0, toolbarPadding);
            divider.setColor(getResources().getColor(ColorIds.toolbar_divider));

            LinearLayout topToolbar = gridLayout.findViewById(ViewIds.top_toolbar);
            topToolbar.setPadding(0, commonMargin, commonMargin, 0);
            topToolbar.setDividerDrawable(divider);
            topToolbar.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

            // The order of addView calls sets the buttons' left-to-right order, the same order
            // used in the board-only toolbar.
            topToolbar.addView(checkButton);
            topToolbar.addView(claimButton);
            topToolbar.addView(pauseButton);
            topToolbar.addView(markerToggleButton);
            topToolbar.addView(ballsVisibilityButton);

            GridLayout.LayoutParams boardParams = new GridLayout.LayoutParams();
            boardParams.rowSpec = GridLayout.spec(1, 1);
            boardParams.columnSpec = GridLayout.spec(0, 1);
            boardParams.setGravity(Gravity.TOP);
            boardParams.setMargins(smallMargin, 0, smallMargin, 0);
            boardView.setLayoutParams(boardParams);
            gridLayout.addView(boardView);

            GridLayout.LayoutParams txtParams = new GridLayout.LayoutParams();
            txtParams.rowSpec = GridLayout.spec(0, 1);
            txtParams.columnSpec = GridLayout.spec(0, 2);
            txtParams.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            txtParams.setMargins(smallMargin, smallMargin, smallMargin, smallMargin);
            bingoButton.setLayoutParams(txtParams);
            bingoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCheckCardsDialog();
                }
            });
            gridLayout.addView(bingoButton);
            boardUIRatio = theme.getCellSizeUnit();
        }
        // Runs after both branches have set columnCount.
        refreshCards();
        boardView.setBingoBallsVisibility(ballVisibility);
        boardView.setupBoard(orientation, bingoType, game.getChecker(), boardUIRatio);

        // Sets the button image that will represent the state of the markers
        if (game.isSoundEnabled()) {
            markerToggleButton.setImageResource(DrawableIds.ic_markers_on);
        } else {
            markerToggleButton.setImageResource(DrawableIds.ic_markers_off);
        }

        // Sets the button image that will represent the state of the visibility of the numbers drawn
        if (ballVisibility == 0) {
            ballsVisibilityButton.setImageResource(DrawableIds.ic_balls_visible);
        } else {
            ballsVisibilityButton.setImageResource(DrawableIds.ic_balls_hidden);
        }

        // Only the button that is shown gets this fragment as its click listener. The check icon
        // starts disabled when the board is already complete.
        if (checkOnTap) {
            if (!game.isBoardComplete()) {
                checkButton.setImageResource(DrawableIds.ic_check_enabled);
            } else {
                checkButton.setImageResource(DrawableIds.ic_check_disabled);
            }
            checkButton.setOnClickListener(this);
            claimButton.setVisibility(View.GONE);
            checkButton.requestFocus();
        }
        else {
            claimButton.setOnClickListener(this);
            checkButton.setVisibility(View.GONE);
            claimButton.requestFocus();
        }

        // For an already claimed game, the disabled state of the board and buttons is restored
        // when the view is recreated.
        if (game.isBingoClaimed()) {
            setBingoButtonsEnabled(false);
        }
        return contentView;
    }

    /*
    	Checks the status of the player's cards and reacts to the result.
     */
    private CardStatus evaluateNumbers() {
        final GameManager game = getGameManager();

        // The returned cards carry their statuses already. The result stays MISSING_NUMBERS when
        // the list is empty or when no card is correct or incorrect. BINGO_CORRECT wins over
        // INCORRECT_NUMBERS: for cards [INCORRECT_NUMBERS, BINGO_CORRECT] only the second is
        // animated and BINGO_CORRECT is returned.
        List<BingoCard> cards = game.checkPlayerCards();
        CardStatus cardStatus = CardStatus.MISSING_NUMBERS;

        // No cards to check
        if (cards.isEmpty()) {
            // This is the same sound and toast logic as checkBoardState. The no-bingo toast
            // appears unless a bad bingo is both reported and audible, in which case bingo is
            // disabled instead.
            game.playBadBingo();

            if (!game.isBadBingo() || !game.isSoundEnabled()) {
                CustomToast.makeTextFromResource(1, getContext(), StringIds.no_bingo, Toast.LENGTH_LONG).show();
            }
            else {
                setBingoEnabled(false);
            }
        }
        // Check which cards are marked correct or not
        else {
            List<BingoCard> incorrectNumbers = new ArrayList<BingoCard>();
            List<BingoCard> correctNumbers = new ArrayList<BingoCard>();

            for (BingoCard card : cards) {
                if (card.getStatus().equals(CardStatus.INCORRECT_NUMBERS)) {
                    incorrectNumbers.add(card);
                } else if (card.getStatus().equals(CardStatus.BINGO_CORRECT)) {
                    correctNumbers.add(card);
                }
            }

            // If there was at least one winner
            if (correctNumbers.size() > 0) {
                cardStatus = CardStatus.BINGO_CORRECT;
                animateCorrectNumbers(correctNumbers);
            }
            // If there is at least one card with incorrect numbers
            else if (incorrectNumbers.size() > 0) {
                cardStatus = CardStatus.INCORRECT_NUMBERS;
                animateIncorrectNumbers(incorrectNumbers);
            }
        }
        return cardStatus;
    }

    private void onCheckPressed() {
        GameManager game = getGameManager();

        // A tap draws the next ball by hand, so play has started and pause turns on. Whether balls
        // were left is read before the draw; the toast stands in for the caller when the sound is off.
        boolean wasChallengingBingo = !game.isBoardComplete();
        game.drawNextBall();
        enablePauseButton();
        if (wasChallengingBingo && !game.isSoundEnabled()) {
            CustomToast.makeTextFromResource(2, getContext(), StringIds.numbers_missing, Toast.LENGTH_LONG).show();
        }
    }

    private void onPermissionsResult(Map<String, Boolean> result) {
        // A map with any false value counts as denied. An empty map has no false value, so it goes
        // on to verifyAndContinueNow.
        boolean hasNotAllPermissions = result.containsValue(false);
        if (hasNotAllPermissions) {
            CustomToast.makeTextFromResource(2, getContext(), StringIds.permissions_denied, Toast.LENGTH_SHORT).show();
        } else {
            verifyAndContinueNow();
        }
    }

    /**
     * Shows one of three outcomes: the check dialog after detection, a permissions-denied toast,
     * or a Bluetooth-unavailable toast when the controller has not been created yet.
     */
    private void verifyAndContinueNow() {
        if (cardChecker!=null && cardChecker.hasPermissions()) {
            cardChecker.detectTechnologies();
            showCheckCardsDialog();
        }
        else if (cardChecker!=null) {
            CustomToast.makeTextFromResource(2, getContext(), StringIds.permissions_denied, Toast.LENGTH_SHORT).show();
        }
        else {
            CustomToast.makeTextFromResource(2, getContext(), StringIds.bluetooth_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    private void registerPermissionLauncher() {
        ActivityResultContracts.RequestMultiplePermissions contract = new ActivityResultContracts.RequestMultiplePermissions();
        // The callback runs onPermissionsResult with the map of permission name to granted flag.
        permissionLauncher = registerForActivityResult(contract, result -> onPermissionsResult(result));
    }

    /**
     * The pager's layout params are cast to LinearLayout's, so its parent in the layout must be a
     * LinearLayout. Called from onCreateView and again from onLayoutChanged. cardsPager is only
     * set in board-and-cards mode, so it stays null in board-only mode.
     */
    private void setupCardsPager(View view) {
        cardsPager = view.findViewById(ViewIds.cards_pager);
        LinearLayout.LayoutParams cardParamsPager = (LinearLayout.LayoutParams)cardsPager.getLayoutParams();
        cardParamsPager.setMargins(0, topMargin, 0, bottomMargin);
        cardsPager.setLayoutParams(cardParamsPager);
        cardsPager.setupPager(this);
    }


    private void markBoardCell(int index) {
        // Board cells are marked only once the board view exists.
        if (boardView != null) {
            boardView.highlightCell(index);
        }
    }

    private void animateCorrectNumbers(final List<BingoCard> results) {
        final GameManager game = getGameManager();
        // Patterns are removed or the game claimed before the cards are marked. cardsPager is used
        // without a check; this method is reached only through evaluateNumbers, which only the
        // board-and-cards dialog button calls.
        processBingoResults(results);
        game.markNumbers(results);
        cardsPager.refreshAdapter();
        // Blink the winning cards
        uiHandler.postDelayed(new Runnable() {
            private int step = 0;
            @Override
            public void run() {
                // The first run comes after 1000 ms and then every 400 ms for steps 0 to 5: even
                // steps unmark and odd steps mark. Six runs end on step 5 with the cards marked,
                // about 3000 ms after the start.
                if (step%2 == 0) {
                    // The game manager is fetched again on every run instead of using game
                    // captured before the delay.
                    getGameManager().unmarkCells(results);
                }
                else {
                    getGameManager().markNumbers(results);
                }
                cardsPager.refreshAdapter();

                if (step < 5) {
                    step = step + 1;
                    uiHandler.postDelayed(this, 400L);
                }
            } }, 1000L);
        // Logged right away, not when the blinking ends.
        logCorrectBingo();
    }


    private void animateIncorrectNumbers(final List<BingoCard> results) {
        final GameManager game = getGameManager();
        // The bad-bingo sound and toast come before the cards are marked incorrect.
        checkBoardState();
        game.markIncorrect(results);
        cardsPager.refreshAdapter();
        // Blink the wrong cards, then restore them
        uiHandler.postDelayed(new Runnable() {
            private int step = 0;
            @Override
            public void run() {
                // Runs for steps 0 to 7, every 300 ms after the first 1000 ms delay, alternating
                // between unmark and mark. After the refresh on step 7, the cards are set back to
                // correct.
                if (step%2 == 0) {
                    getGameManager().unmarkIncorrect(results);
                }
                else {
                    getGameManager().markIncorrect(results);
                }
                cardsPager.refreshAdapter();

                if (step < 7) {
                    step = step + 1;
                    uiHandler.postDelayed(this, 300L);
                }
                else {
                    getGameManager().markCorrect(results);
                }
            } }, 1000L);

        logBadBingo();
    }

    private void logBadBingo() {
        long now = System.currentTimeMillis();
        Bundle params = new Bundle();
        // All the log builders share the bingo_type, game_mode, time_elapsed and extracted_balls
        // keys, so events can be compared across types.
        params.putString("bingo_type", bingoType.getKey());
        params.putString("game_mode", gameMode.name());
        params.putLong("time_elapsed", now - roundStartTime);
        params.putInt("extracted_balls", getGameManager().getDrawnBalls().size());

        logEvent(BingoEvent.BAD_BINGO, params);
    }

    private void logCheckMyCards() {
        long now = System.currentTimeMillis();
        Bundle params = new Bundle();
        params.putString("bingo_type", bingoType.getKey());
        params.putString("game_mode", gameMode.name());
        params.putLong("time_elapsed", now - roundStartTime);
        params.putInt("extracted_balls", getGameManager().getDrawnBalls().size());

        logEvent(BingoEvent.CHECK_MY_CARDS, params);
    }

    /**
     * Used for the check dialog's second button, whose event depends on the board type.
     */
    private void logEventOfType(BingoEvent eventType) {
        long now = System.currentTimeMillis();
        Bundle params = new Bundle();
        params.putString("bingo_type", bingoType.getKey());
        params.putString("game_mode", gameMode.name());
        params.putLong("time_elapsed", now - roundStartTime);
        params.putInt("extracted_balls", getGameManager().getDrawnBalls().size());

        logEvent(eventType, params);
    }

    private void logCorrectBingo() {
        long now = System.currentTimeMillis();
        Bundle params = new Bundle();
        params.putString("bingo_type", bingoType.getKey());
        params.putString("game_mode", gameMode.name());
        params.putLong("time_elapsed", now - roundStartTime);
        params.putInt("extracted_balls", getGameManager().getDrawnBalls().size());

        logEvent(BingoEvent.CORRECT_BINGO, params);
    }

    /**
     * The event is logged before roundStartTime is moved, so time_elapsed and the ball count
     * describe the round that is ending.
     */
    private void logRestartGame() {
        long now = System.currentTimeMillis();
        Bundle params = new Bundle();
        params.putLong("time_elapsed", now - roundStartTime);
        params.putInt("extracted_balls", getGameManager().getDrawnBalls().size());
        params.putString("bingo_type", bingoType.getKey());
        params.putString("game_mode", gameMode.name());

        logEvent(BingoEvent.RESTART_GAME, params);
        roundStartTime = now;
        roundCount++;
    }

    private void showCheckCardsDialog() {
        // Only while the game is running and no confirm dialog is shown
        Fragment dialog = ((BaseGameActivity)getActivity()).getCurrentFragment();
        // Nothing is shown when there is no board or when a ConfirmDialog is already the current
        // fragment, so dialogs never stack.
        if (getGameManager().hasNoBoard() || (dialog instanceof ConfirmDialog)) {
            return;
        }
        // The game is moved to the bingo-reached state before the dialog appears.
        ensureBingoReached();
        dialogDismissed = false;
        final TwoButtonFragment checkDialog = new TwoButtonFragment();
        final BingoEvent event;
        // The event is chosen before the listeners are built so it can be captured as a final
        // value.
        boolean boardAndCards = gameMode.equals(BoardType.BOARD_AND_CARDS);
        int secondString = StringIds.check_cards;
        if (boardAndCards) {
            event = BingoEvent.CHECK_OTHER_CARDS;
        } else {
            event = BingoEvent.CHECK_CARDS;
        }
        if (boardAndCards) {
            // Only board-and-cards mode gets the own-cards button, and then the second button is
            // relabeled for other players' cards.
            checkDialog.setFirstButton(StringIds.check_my_cards, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkDialog.dismiss();
                    evaluateNumbers();
                    logCheckMyCards();
                }
            });
            secondString = StringIds.check_other_cards;
        }
        checkDialog.setSecondButton(secondString, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDialog.dismiss();
                cardChecker.showTechnologyDialog();
                logEventOfType(event);
            }
        });
        checkDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a cancel press sets the flag, so choosing either check button does not
                // pause the controller on dismiss.
                dialogDismissed = true;
                checkDialog.dismiss();
            }
        });
        checkDialog.setDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                if (dialogDismissed && cardChecker.hasTechnologies()) {
                    cardChecker.onPause();
                }
            }
        });
        checkDialog.setTargetFragment(this, 0);
        checkDialog.showDialog(getParentFragmentManager());
    }

    private void showPauseDialog() {
        // The pause dialog is skipped when a ConfirmDialog is already current.
        Fragment dialog = ((BaseGameActivity)getActivity()).getCurrentFragment();
        if (!(dialog instanceof ConfirmDialog)) {
            // The game is paused before the dialog is shown. Leave drops this round for a new one
            // once the interstitial is done; resume starts the draw again if this dialog paused it.
            final boolean paused = getGameManager().onStateIfWaiting("PAUSED");
            final ConfirmDialog pauseDialog = new ConfirmDialog();
            pauseDialog.setTitle(StringIds.game_paused);
            pauseDialog.setNegativeButton(StringIds.leave_game, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pauseDialog.dismiss();
                    ((BingoBoardActivity)getActivity()).showResumeInterstitial();
                }});
            pauseDialog.setPositiveButton(StringIds.resume_game, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pauseDialog.dismiss();
                    if (paused) {
                        getGameManager().togglePause();
                    }
                }});
            pauseDialog.setTargetFragment(this, 0);
            pauseDialog.showDialog(getParentFragmentManager());
        }
    }

    private void ensureBingoReached() {
        // When onStateIfWaiting returns false, the bingo-reached sound is played directly instead.
        if (!getGameManager().onStateIfWaiting("BINGO_REACHED")) {
            getGameManager().playBingoReached();
        }
    }


    public void enablePauseButton() {
        // Not posted to uiHandler, unlike the other setters, so it has to be called on the main
        // thread, as onCheckPressed is.
        pauseButton.setEnabled(true);
    }


    public void requestBluetoothPermissions() {
        String[] permissionList = new String[] {
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_SCAN
        };
        // The granted or denied map comes back through onPermissionsResult.
        permissionLauncher.launch(permissionList);
    }

    public void showDrawnBall(BingoBall ball) {
        ballHistoryView.drawBall(ball, null);
    }

    @Override
    public void onLayoutChanged() {
        // Only board-and-cards mode has cell sizes and a pager to rebuild. It reruns the same
        // theme steps as onCreate and then rebuilds the pager with the stored margins.
        if (gameMode.equals(BoardType.BOARD_AND_CARDS)) {
            GameManager game = getGameManager();
            BingoTheme theme = getBingoTheme();
            theme.updateCellSizes(getContext(), game.getGameMode(), game.getBingoType());
            theme.loadDrawables(getContext(), game.getCards());
            setupCardsPager(contentView);
        }
    }


    /**
     * Re-enables the check button, not the claim button, and restores its enabled icon. Posted to
     * uiHandler.
     */
    public void enableClaimButton() {
        uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkButton.setEnabled(true);
                        checkButton.setImageResource(DrawableIds.ic_check_enabled);
                    }});
    }


    @Override
    public void onBallSelected(BingoBall ball) {
        if (gameMode.equals(BoardType.BINGO_BOARD)) {
            // The horizontal board lists the numbers from 1 in cells from 0.
            markBoardCell(ball.getNumber() - 1);
        } else {
            int row = ball.getPosition()[1];
            int column = ball.getPosition()[0];
            int rows =  bingoType.equals(GameType.BINGO_75) ? 5 : 6;
            // The vertical board shows one letter per column, so a ball's column on the checking
            // board is its row here: the cell index is that times the letters (5 for BINGO_75, 6
            // for other types) plus its letter. For example, with BINGO_75, column 2 of letter 3
            // gives 2 * 5 + 3 = 13.
            markBoardCell(row * rows + column);
        }
        // Resumes the game only after the cell is marked.
        getGameManager().resumeGame();
    }


    public void setBingoEnabled(boolean enabled) {
        // The check and claim buttons change through uiHandler, and the bingo button through its
        // own view queue, so the two updates may land in either order.
        setBingoButtonsEnabled(enabled);
        if (bingoButton != null) {
            bingoButton.post(new Runnable() {
                @Override
                public void run() {
                    bingoButton.setEnabled(enabled);
                }
            });
        }
    }


    public void setBingoButtonsEnabled(final boolean enabled) {
        uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The check icon is set to the disabled image both when enabling and
                            // when disabling; enableClaimButton is what restores the enabled
                            // image.
                            checkButton.setEnabled(enabled);
                            ballHistoryView.setBoardEnabled(enabled);
                            claimButton.setEnabled(enabled);
                            checkButton.setImageResource(DrawableIds.ic_check_disabled);
                        }});
    }


    @Override
    public void onCardTapped() {
        // Goes through onClick, so the hasNoBoard guard applies. If the claim button has no
        // listener because checkOnTap is true, the tap does nothing.
        claimButton.performClick();
    }

    @Override
    public void onBoardTapped() {
        // Same route for the check button, which has a listener only when checkOnTap is true.
        checkButton.performClick();
    }

    public void refreshCards() {
        cardsPanel.setCards(bingoType, getGameManager().getPatterns(), columnCount);
    }

    public void checkBoardState() {
        GameManager game = getGameManager();

        game.playBadBingo();

        if (!game.isBadBingo() || !game.isSoundEnabled()) {
            CustomToast.makeTextFromResource(1, getContext(), StringIds.no_bingo, Toast.LENGTH_LONG).show();
        }
        else {
            setBingoEnabled(false);
        }
    }

    // Removes the first winning pattern, or ends the round when it was the last one
    public void processBingoResults(List<BingoCard> results) {
        // BINGO_75 always claims the game. Other types act only on the first BINGO_CORRECT card:
        // with patterns [A, B] and a win on A, A is removed and play goes on; with only [A] left,
        // the game is claimed and bingo is disabled. With no correct card, the patterns stay as
        // they are.
        GameManager game = getGameManager();
        boolean cantPlayMoreRounds = false;
        if (!bingoType.equals(GameType.BINGO_75)) {
            for (BingoCard card : results) {
                if (card.getStatus().equals(CardStatus.BINGO_CORRECT)) {
                        if (game.getPatterns().size() == 1) {
                            game.setBingoClaimed();
                            cantPlayMoreRounds = true;
                            break;
                        }
                        else {
                            game.removePattern(card.getPatternCode());
                            break;
                        }
                    }
                }
        } else {
            game.setBingoClaimed();
            cantPlayMoreRounds = true;
        }

        if (cantPlayMoreRounds) {
            setBingoEnabled(false);
        }

        // The caller announces the correct bingo; the toasts stand in for it when it is not
        // spoken, the game-finished one only when the round has ended.
        if (!game.playCorrectBingo()) {
            CustomToast.makeTextFromResource(0, getContext(), StringIds.pattern_won, Toast.LENGTH_SHORT).show();
            if (game.isBingoClaimed()) {
                CustomToast.makeTextFromResource(0, getContext(), StringIds.game_finished, Toast.LENGTH_LONG).show();
            }
        }
    }

    public boolean isAwaitingResult() {
        return awaitingResult;
    }

    void showProgressDialog() {
        // Does nothing while a progress dialog is already shown.
        if (progressDialog == null) {
            dialogDismissed = false;
            progressDialog = new ConfirmDialog();
            progressDialog.setMessage(StringIds.waiting_for_players);
            progressDialog.setContentView(new ProgressBar(getContext()));
            progressDialog.setTargetFragment(this, 0);
            progressDialog.setNegativeButton(StringIds.cancel, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogDismissed = true;
                    progressDialog.dismiss();
                }
            });
            progressDialog.setDismissListener(new DismissListener() {
                @Override
                public void onDismiss() {
                    if (dialogDismissed) {
                        // Pauses the controller only on a cancel press. The field is cleared on
                        // every dismiss, so the next call can show a new dialog.
                        cardChecker.onPause();
                    }
                    progressDialog = null;
                }});
            progressDialog.showDialog(getParentFragmentManager());
        }
    }

    void updateProgress(int current) {
        // Does nothing when no progress dialog is open.
        if (progressDialog != null) {
            progressDialog.setMessage(current);
        }
    }

    void dismissProgressDialog() {
        if (progressDialog != null) {
            // The field itself is cleared by the dialog's dismiss listener, not here.
            progressDialog.dismiss();
        }
    }

    public void onBannerShown() {}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so interstitial callbacks come in with the views in place.
        registerInterstitialListener(this);
    }

    public void restartGame() {
        // Logged before the game manager restarts, so the logged ball count is the ending round's.
        // Pause is then disabled until the next draw, and the buttons, pager, board and history
        // are reset.
        logRestartGame();
        getGameManager().restartGame(getContext());
        pauseButton.setEnabled(false);
        if (bingoButton != null) {
            bingoButton.setEnabled(true);
        }
        setBingoButtonsEnabled(true);
        if (cardsPager!= null) {
            cardsPager.refreshCards();
        }
        boardView.updateBallState(getGameManager().getChecker());
        ballHistoryView.clearBalls();
        PurchaseStore store = getSettingsStore();
        int counter = store.getInt(GameSetting.COUNT_TO_RATE1);
        // The counter stops at 222
        if (counter != 222) {
            store.putInt(GameSetting.COUNT_TO_RATE1, counter +1);
        }
    }

    // Button Listener method
    @Override
    public void onClick(View v) {
        GameManager game = getGameManager();
        // Every button is ignored while the game has no board.
        if (!game.hasNoBoard()) {
            if (v.equals(checkButton)) {
                onCheckPressed();
            }
            else if (v.equals(ballsVisibilityButton)) {
                // Toggles between 0 and 4 and writes the value to both the game and the board
                // view, so a rebuilt view reads the same value back in onCreateView.
                if (game.getMarkersVisibility() == 0) {
                    ballsVisibilityButton.setImageResource(DrawableIds.ic_balls_hidden);
                    game.setMarkersVisibility(4);
                    boardView.setBingoBallsVisibility(4);
                } else {
                    ballsVisibilityButton.setImageResource(DrawableIds.ic_balls_visible);
                    game.setMarkersVisibility(0);
                    boardView.setBingoBallsVisibility(0);
                }
            }
            else if (v.equals(markerToggleButton)) {
                // The marker button's icon follows the sound flag, matching how onCreateView picks
                // it.
                if (game.isSoundEnabled()) {
                    game.setSoundEnabled(false);
                    markerToggleButton.setImageResource(DrawableIds.ic_markers_off);
                } else {
                    game.setSoundEnabled(true);
                    markerToggleButton.setImageResource(DrawableIds.ic_markers_on);
                }
            }
            else if (v.equals(pauseButton)) {
                showPauseDialog();
            }
            else if (v.equals(claimButton)) {
                // A claim disables the same controls as disableBingoButtons, but directly since
                // onClick runs on the main thread, and then toggles the game's pause.
                ballHistoryView.setBoardEnabled(false);
                claimButton.setEnabled(false);
                checkButton.setEnabled(false);

                game.togglePause();
            }
        }
    }

    @Override
    public void onInterstitialAdClosed() {}


    @Override
    public void onDestroyView() {
        // Cleanup runs in this order before super: the pager is refreshed, Bluetooth is restarted,
        // the pattern panel is stopped and recycled, and the history bitmaps are freed.
        if (cardsPager != null) {
            cardsPager.refreshCards();
        }
        cardChecker.restartBt();
        cardsPanel.stop();
        cardsPanel.recycle();
        ballHistoryView.recycleBitmaps();
        super.onDestroyView();
    }

    public void logLeaveBoard() {
        long now = System.currentTimeMillis();
        int drawn = getGameManager().getDrawnBalls().size();
        Bundle params = new Bundle();
        // An unfinished round with at least one ball counts as played. For example, after two
        // restarts, leaving with 10 balls drawn reports rounds_played 3 together with that round's
        // time and ball count.
        if (!getGameManager().isBingoClaimed() && drawn > 0) {
            roundCount = roundCount + 1;
            params.putLong("round_time_elapsed", now - roundStartTime);
            params.putInt("extracted_balls", drawn);
        }
        params.putInt("rounds_played", roundCount);
        params.putString("bingo_type", bingoType.getKey());
        params.putLong("total_time_elapsed", now - startTime);
        logEvent(gameMode.equals(BoardType.BINGO_BOARD) ? BingoEvent.LEAVE_BOARD : BingoEvent.LEAVE_BOARD_CARDS, params);
    }
    public void resetAwaitingResult() {
        // This is the only place the flag is cleared after onActivityResult sets it.
        awaitingResult = false;
    }

}
