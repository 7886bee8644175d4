/*
 * Plays the host board screen end to end on a tablet-sized Robolectric display, using native
 * graphics for the screenshots. setUp clears the game, theme and router singletons and the stored
 * settings, opens RootActivity, completes text-to-speech start-up and sets the fast calling speed.
 * Each test makes menu choices, has RootActivity open the board, then uses follow to build
 * BingoBoardActivity from the intent RootActivity started. Time passes only through idle, which
 * advances the main looper's clock. Ball timing, dialogs, blinking and speech are therefore all
 * measured in virtual milliseconds.
 */
package com.dranorex.bingosetcore.hostside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.mediarouter.media.MediaRouter;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.bingo.BingoSpeed;
import app.bingo.cardlist.PatternCardAdapter;
import app.bingo.cards.CardSelectFragment;
import app.bingo.play.CardGridView;
import app.card.BaseCard;
import app.card.CardEntry;
import base.ConfirmDialog;
import bingo.game.BingoBall;
import bingo.manager.GameManager;
import bingo.model.CellState;
import bingo.model.GameType;
import com.dranorex.bingosetcore.AppLauncherTest;
import com.dranorex.bingosetcore.hostside.hostboard.ui.BBoardGridView;
import com.dranorex.bingosetcore.hostside.hostboard.ui.LastBingoBallsView;
import resources.R;
import com.dranorex.bingosetcore.RootActivity;
import dalrovel.BoardType;
import db.PurchaseStore;
import settings.GameSetting;

/**
 * The host board screen as a user reaches it: the menu's choices, then RootActivity opening
 * BingoBoardActivity; the board is then played through its own buttons and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-mdpi")
public class BoardScreenTest {
    // The board-only toolbar, left to right
    private static final int PAUSE = 2, SOUND = 3, MARKED = 4;
    /**
     * Duration of the FAST speed. setUp writes it to the store and to the running game, so both
     * hold the same wait.
     */
    private static final long FAST = BingoSpeed.FAST.getDuration();

    /**
     * The menu's controller and activity. The screen and board fields below hold the board, which
     * follow sets and tearDown destroys.
     */
    private ActivityController<RootActivity> menu;
    private RootActivity root;
    private ActivityController<BingoBoardActivity> screen;
    private BingoBoardActivity board;

    @Before
    public void setUp() throws Exception {
        for (Field shared : new Field[]{GameManager.class.getDeclaredField("instance"),
                theme.BaseTheme.class.getDeclaredField("instance"), // the theme measures the screen once
                MediaRouter.class.getDeclaredField("sGlobal")}) {
            shared.setAccessible(true);
            shared.set(null, null); // a cold start: the menu sets the managers up again
        }
        // The null check covers a run in which no store exists yet. Clearing through the private
        // preferences field removes every stored setting at once.
        if (store() != null) { // the settings store outlives a test: start from empty settings
            Field preferences = PurchaseStore.class.getDeclaredField("preferences");
            preferences.setAccessible(true);
            ((SharedPreferences) preferences.get(store())).edit().clear().commit();
        }
        // US is made available before RootActivity creates its TextToSpeech, which the next lines
        // reach as the last instance created.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        menu = Robolectric.buildActivity(RootActivity.class).setup();
        root = menu.get();
        // The init listener is called by hand with SUCCESS, so the speech engine counts as ready
        // for the rest of the test.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(1000);
        store().putLong(GameSetting.WAIT_TIME_BETWEEN_BALLS, FAST); // the settings screen's choice
        // The running game is given the same wait time, so the game and the store both hold FAST.
        game().setWaitTime(FAST);
    }

    @After
    public void tearDown() {
        // Every test reaches follow, so screen is set by the time this runs. The menu, which
        // follow only paused and stopped, is destroyed last.
        screen.pause().stop().destroy();
        menu.destroy();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due in that time,
        // such as the timer for the next ball.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static GameManager game() {
        return GameManager.getInstance();
    }

    private static PurchaseStore store() {
        return PurchaseStore.getInstance();
    }

    private static List<BingoBall> balls() {
        return game().getDrawnBalls();
    }

    /** The menu's choices (HomeFragment, ModeSelectFragment, CardSelectFragment's first pattern). */
    private void choose(GameType type, BoardType mode, String codes) {
        game().setBingoType(type);
        game().setGameMode(mode);
        CardEntry entry = new CardEntry(codes);
        entry.setId(1);
        List<CardEntry> patterns = new ArrayList<>();
        patterns.add(entry);
        game().setPatterns(patterns);
    }

    /** Follows the activity RootActivity has just started. */
    private void follow() {
        // The intent must name BingoBoardActivity. If nothing was started, the null intent throws
        // here.
        Intent started = shadowOf(root).getNextStartedActivity();
        assertEquals(BingoBoardActivity.class.getName(), started.getComponent().getClassName());
        // The menu is paused and stopped as it would be when covered. The board is then built from
        // the same intent, so its extras reach it.
        menu.pause().stop();
        screen = Robolectric.buildActivity(BingoBoardActivity.class, started).setup();
        board = screen.get();
        // These 100 ms let the board's first posted tasks run before the test looks at it.
        idle(100);
    }

    private void openBoard() {
        choose(GameType.BINGO_75, BoardType.BINGO_BOARD, "16777215M");
        root.openNextScreen(new CardSelectFragment(), 0, null);
        follow();
    }

    private View view(int id) {
        return board.findViewById(id);
    }

    private View toolbar(int index) {
        // Children of the centre toolbar, picked by the PAUSE, SOUND and MARKED indexes.
        return ((ViewGroup) view(R.id.toolbar_center_actions)).getChildAt(index);
    }

    private void tapBoard() {
        view(R.id.board_frame).performClick();
    }

    private boolean highlighted(BingoBall ball) {
        // Ball n sits at grid child n - 1, so ball 1 is child 0. A non-null background is what
        // marks a number as called.
        return ((ViewGroup) view(R.id.ball_grid)).getChildAt(ball.getNumber() - 1).getBackground() != null;
    }

    /** Waits for the next ball, up to 10 s, and says how long it took. */
    private static long nextBall() {
        // Polls in 20 ms steps, so the returned time is virtual and a multiple of 20. It comes
        // back at about 10000 when no ball arrives, which makes timing checks fail rather than
        // hang.
        int before = balls().size();
        long start = SystemClock.uptimeMillis();
        while (balls().size() == before && SystemClock.uptimeMillis() - start < 10000) {
            idle(20);
        }
        return SystemClock.uptimeMillis() - start;
    }

    private static List<String> spoken() {
        // Everything the last created TextToSpeech was asked to say, in order.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    /** Taps the button of the dialog on top that shows the text. */
    private void answer(int textRes) {
        // The first 100 ms let the dialog appear; the last 100 ms let the chosen button's action
        // run.
        idle(100);
        Fragment top = board.getCurrentFragment();
        // Fails unless the fragment on top is a ConfirmDialog and a shown view with the button's
        // text takes the click.
        assertTrue(top instanceof ConfirmDialog);
        assertTrue(click(top.getView(), board.getString(textRes)));
        idle(100);
    }

    private static boolean click(View view, String text) {
        // Depth-first: clicks the first shown TextView whose text equals the given text and
        // returns performClick's result. It returns false when nothing matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void automaticDrawShowsHighlightsAndCallsEachBallAtTheChosenSpeed() throws Exception {
        store().putInt(GameSetting.LAST_BALLS, 3);
        openBoard();

        tapBoard(); // starts the calling: the opening call, then a ball one second after it
        assertTrue(nextBall() <= 1500);
        long took = 0;
        for (int i = 0; i < 5; i++) {
            took += nextBall(); // each ball is shown (400 ms), then the chosen 2500 ms pass
        }
        assertEquals(6, balls().size());
        // Five waits of at least 2500 ms each come to at least 12500 ms. The upper bound of 16500
        // ms leaves room for each ball's 400 ms showing plus the 20 ms polling step.
        assertTrue(took + " ms", took >= 5 * 2500 && took < 5 * 3300);

        assertEquals("6 of 75", ((TextView) view(R.id.ball_count)).getText().toString());
        // The strip holds the current ball plus the last three before it
        assertEquals(4, ((ViewGroup) view(R.id.last_balls)).getChildCount());
        for (BingoBall ball : balls()) {
            assertTrue(highlighted(ball));
            // Each drawn ball must be both highlighted on the grid and among the spoken texts.
            assertTrue(spoken().contains(ball.getNumberText()));
        }
        // Saves an image of the board mid-game through AppLauncherTest's helper.
        AppLauncherTest.screenshot(board, "board-midgame");
    }

    @Test
    public void manualDrawCallsOneBallPerTap() {
        // In manual mode a ball comes only from a tap, so 30 s without a tap add nothing.
        store().putBoolean(GameSetting.AUTOMATIC_MODE, false);
        openBoard();

        tapBoard();
        idle(3000);
        assertEquals(1, balls().size());
        idle(30000);
        assertEquals(1, balls().size());
        tapBoard();
        idle(3000);
        assertEquals(2, balls().size());
        assertTrue(highlighted(balls().get(1)));
    }

    @Test
    public void pauseResumeMarkedNumbersSoundAndRestart() {
        openBoard();
        tapBoard();
        nextBall();
        nextBall();
        assertEquals(2, balls().size());

        toolbar(PAUSE).performClick(); // pauses, then asks: leave or resume
        idle(30000);
        // Still two balls after 30 s, because the pause holds the draw while its dialog is open.
        assertEquals(2, balls().size());
        answer(R.string.resume_game);
        // Resuming restarts the draw, and the third ball arrives within 1500 ms.
        idle(1500);
        assertEquals(3, balls().size());

        toolbar(MARKED).performClick(); // hides the marked numbers, then shows them again
        idle(100);
        assertFalse(highlighted(balls().get(0)));
        toolbar(MARKED).performClick();
        idle(100);
        assertTrue(highlighted(balls().get(0)));

        toolbar(SOUND).performClick(); // mutes the caller: the calling goes on in silence
        int said = spoken().size();
        // At the fast speed, six seconds bring at least two more balls, yet nothing new is spoken.
        idle(2 * 3000);
        assertTrue(balls().size() >= 5);
        assertEquals(said, spoken().size());

        toolbar(PAUSE).performClick(); // leaving the round starts a new one
        idle(100);
        answer(R.string.leave_game);
        idle(1000);
        // A new round clears the drawn balls, the strip and every one of the 75 grid highlights.
        assertTrue(balls().isEmpty());
        assertEquals(0, ((ViewGroup) view(R.id.last_balls)).getChildCount());
        for (int cell = 0; cell < 75; cell++) {
            assertNull(((ViewGroup) view(R.id.ball_grid)).getChildAt(cell).getBackground());
        }
        tapBoard();
        // A tap starts the new round, and its first ball is out within 1100 ms.
        idle(1100);
        assertEquals(1, balls().size());
        assertTrue(highlighted(balls().get(0)));
    }

    @Test
    public void cardsUnderTheBoardAreCheckedAgainstTheDraw() {
        store().putBoolean(GameSetting.AUTOMATIC_MODE, false);
        store().putBoolean(GameSetting.SOUND_ENABLED, false);
        choose(GameType.BINGO_75, BoardType.BOARD_AND_CARDS, "1"); // a designed one-square pattern
        game().prepareSeries(); // CardsFragment, then the quantity picked
        // Choosing one card makes RootActivity start the board, which follow then opens.
        root.onCardsQuantitySelected(1);
        follow();
        // The card's top-left number is the one the rest of the test marks and waits for.
        BaseCard card = (BaseCard) game().getCards().get(0);
        int number = card.getSquare(0, 0).getNumber();

        markCardSquare(0, 0); // marked before it is drawn
        check();
        // A square marked before its number is drawn is judged INCORRECT on check. After 1000 + 7
        // * 300 + 100 = 3200 ms it is MARKED again, and no bingo has been claimed.
        assertEquals(CellState.INCORRECT, card.getSquare(0, 0).getStatus());
        idle(1000 + 7 * 300 + 100); // it blinks, then stays marked
        assertEquals(CellState.MARKED, card.getSquare(0, 0).getStatus());
        assertFalse(game().isBingoClaimed());

        List<Integer> drawn = new ArrayList<>();
        // Draws by hand until the number is out: at most 15 taps, 1500 ms apart. drawn collects
        // each new ball's number.
        for (int i = 0; i < 15 && !drawn.contains(number); i++) { // only B numbers are drawn
            tapBoard();
            idle(1500);
            drawn.add(balls().get(balls().size() - 1).getNumber());
        }
        check();
        // The claim is now valid. The square blinks, reading UNMARKED after 1050 ms and MARKED
        // after another 2000 ms, and the board frame no longer takes taps.
        assertTrue(game().isBingoClaimed());
        idle(1050);
        assertEquals(CellState.UNMARKED, card.getSquare(0, 0).getStatus()); // blinking
        idle(5 * 400);
        assertEquals(CellState.MARKED, card.getSquare(0, 0).getStatus());
        assertFalse(view(R.id.board_frame).isEnabled());
    }

    /**
     * Scans the card grid for the BingoNumberView at the given row and column and clicks it as an
     * adapter item, using its child index as both position and id. Nothing happens if no cell
     * matches.
     */
    private void markCardSquare(int row, int col) {
        ViewGroup grid = (ViewGroup) view(R.id.card_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (cell instanceof app.bingo2.BingoNumberView && ((app.bingo2.BingoNumberView) cell).getRowIndex() == row
                    && ((app.bingo2.BingoNumberView) cell).getColumnIndex() == col) {
                ((android.widget.AdapterView<?>) grid).performItemClick(cell, i, i);
            }
        }
    }

    /** The BINGO button, then "check my cards". */
    private void check() {
        // Clicks every CmBingoButton among the board grid's children, then confirms with the
        // check-my-cards button in the dialog that opens.
        ViewGroup grid = (ViewGroup) view(R.id.board_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof com.dranorex.bingosetcore.customtools.CmBingoButton) {
                grid.getChildAt(i).performClick();
            }
        }
        idle(100);
        answer(R.string.check_my_cards);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void aBallDrawnByHandTurnsPauseOnAndItsDialogStartsANewRound() throws Exception {
        // In manual mode the pause button stays disabled until the first ball is drawn.
        store().putBoolean(GameSetting.AUTOMATIC_MODE, false);
        openBoard();
        assertFalse(toolbar(PAUSE).isEnabled());
        tapBoard();
        idle(1500);
        assertTrue(toolbar(PAUSE).isEnabled());
        AppLauncherTest.screenshot(board, "board-manual");
        toolbar(PAUSE).performClick();
        answer(R.string.leave_game);
        // Leaving from the pause dialog has emptied the drawn balls by the time answer returns.
        assertTrue(balls().isEmpty());
    }

    /** On a phone: Home, the ball count, board and cards, then the patterns screen. */
    private RecyclerView patternsScreen(int ballsButton) {
        // Automatic drawing and sound are switched off first, so balls come only from taps and
        // nothing is spoken.
        store().putBoolean(GameSetting.AUTOMATIC_MODE, false);
        store().putBoolean(GameSetting.SOUND_ENABLED, false);
        // ballsButton picks the game size, for example R.id.button_bingo_75 or
        // R.id.button_bingo_90. Each click is followed by 100 ms for the next fragment to appear.
        root.findViewById(ballsButton).performClick();
        idle(100);
        root.findViewById(R.id.button_board_cards).performClick();
        idle(100);
        return root.findViewById(R.id.card_list);
    }

    /** Next on the patterns screen, then one card: the board opens. */
    private void nextWithOneCard() {
        ArrayList<View> next = new ArrayList<>();
        // The Next button is found by its content description, and the first match is clicked.
        root.getWindow().getDecorView().findViewsWithText(next, "btnNext", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        next.get(0).performClick();
        idle(100);
        pickOneCard();
    }

    private void pickOneCard() {
        android.widget.GridView grid = root.findViewById(R.id.cards_quantity_grid);
        // The first item of the quantity grid picks one card. Choosing it starts the board, which
        // follow then opens.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle(100);
        follow();
    }

    /** Marks the squares on the card, then draws by hand until their numbers are out. */
    private void markAndDraw(int[]... squares) {
        BaseCard card = (BaseCard) game().getCards().get(0);
        // The number under each square is collected as soon as the square is marked.
        List<Integer> numbers = new ArrayList<>();
        for (int[] square : squares) {
            markCardSquare(square[0], square[1]);
            numbers.add(card.getSquare(square[0], square[1]).getNumber());
        }
        List<Integer> drawn = new ArrayList<>();
        // drawn starts from the balls already out, so a second call waits only for numbers not yet
        // drawn.
        for (BingoBall ball : balls()) drawn.add(ball.getNumber());
        // Up to 90 taps, 1500 ms apart, which is enough to draw every ball of a 90-ball game. The
        // loop stops as soon as all the marked numbers are out.
        for (int i = 0; i < 90 && !drawn.containsAll(numbers); i++) {
            tapBoard();
            idle(1500);
            drawn.add(balls().get(balls().size() - 1).getNumber());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void aNewGameAfterAWonLinePlaysEveryChosenPattern() {
        patternsScreen(R.id.button_bingo_90);
        nextWithOneCard(); // the three preselected patterns
        BaseCard ticket = (BaseCard) game().getCards().get(0);
        List<int[]> row = new ArrayList<>();
        // Only the first row's squares with a number other than 0 are marked; squares holding 0
        // are left out.
        for (int col = 0; col < 9; col++) {
            if (ticket.getSquare(0, col).getNumber() != 0) row.add(new int[]{0, col});
        }
        markAndDraw(row.toArray(new int[0][]));
        check(); // the line is won and leaves the round
        // The won line drops out of the three patterns, leaving two.
        assertEquals(2, game().getPatterns().size());

        board.onBackPressed(); // back to the card count, and a new game
        answer(R.string.leave_game_confirm);
        screen.pause().stop().destroy();
        // The menu is restarted and resumed as it is when the board closes. Picking one card again
        // starts a new game, which again has all three patterns.
        menu.restart().resume();
        pickOneCard();
        assertEquals(3, game().getPatterns().size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void aSeeded75BallLinePatternWinsOnItsLinesOnly() throws Exception {
        RecyclerView patterns = patternsScreen(R.id.button_bingo_75);
        AppLauncherTest.screenshot(root, "patterns-75");
        List<CardEntry> seeded = ((PatternCardAdapter) patterns.getAdapter()).getPatterns();
        // Children and adapter items are paired by index, so every pattern must be laid out. A
        // child is clicked only when its selection differs from whether it is the diagonal, which
        // leaves the diagonal selected alone.
        for (int i = 0; i < patterns.getChildCount(); i++) { // only "Any diagonal"
            boolean diagonal = seeded.get(i).getName().equals(root.getString(R.string.any_diagonal));
            if (patterns.getChildAt(i).isSelected() != diagonal) patterns.getChildAt(i).performClick();
        }
        nextWithOneCard();

        markAndDraw(new int[]{0, 0}, new int[]{1, 1}, new int[]{3, 3}, new int[]{4, 3}); // no line
        check();
        assertFalse(game().isBingoClaimed());
        // markAndDraw counts the balls drawn earlier, so only the new square's number is waited
        // for.
        markAndDraw(new int[]{4, 4}); // the diagonal is complete
        check();
        assertTrue(game().isBingoClaimed());
    }

    @Test
    public void leavingAsksKeepsTheGameAndTheMenuResumesIt() {
        openBoard();
        tapBoard();
        nextBall();
        nextBall();
        List<BingoBall> drawn = new ArrayList<>(balls());

        // The home button is the second child of the left toolbar, and its content description
        // confirms the index.
        View home = ((ViewGroup) view(R.id.toolbar_left_actions)).getChildAt(1);
        assertEquals("btnHome", home.getContentDescription());
        home.performClick(); // asks first: a game is running
        // Cancelling keeps the board open. Back then asks the same question, and confirming
        // finishes the activity.
        answer(R.string.leave_game_cancel);
        assertFalse(board.isFinishing());
        board.onBackPressed();
        answer(R.string.leave_game_confirm);
        assertTrue(board.isFinishing());

        screen.pause().stop().destroy(); // back on the menu: its recover button resumes the game
        menu.restart().resume();
        // With a game kept, the menu shows the recover button. It reopens the board with the same
        // two balls in the same order, both highlighted, and the count reading "2 of 75".
        View recover = root.findViewById(R.id.button_recover);
        assertTrue(recover.isShown());
        recover.performClick();
        follow();
        assertEquals(2, balls().size());
        for (int i = 0; i < 2; i++) {
            assertEquals(drawn.get(i).getNumber(), balls().get(i).getNumber());
            assertTrue(highlighted(balls().get(i)));
        }
        assertEquals("2 of 75", ((TextView) view(R.id.ball_count)).getText().toString());
    }

    @Test
    public void aRingingPhonePausesTheDraw() {
        // The permission and the telephony feature are set before the board opens, so they are in
        // place when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        openBoard();
        tapBoard();
        idle(1000);
        assertEquals(1, balls().size());

        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // One ball came within the first second, but while the phone rings no other follows in 30
        // s.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(30000);
        assertEquals(1, balls().size());
    }

    /** Issue 25: a pattern of two lines takes turns; patterns set after a stop show only their own. */
    @Test
    public void patternsSetAfterTheSlideshowStoppedShowTheirOwnFrames() {
        choose(GameType.BINGO_75, BoardType.BINGO_BOARD, "3,5");
        root.openNextScreen(new CardSelectFragment(), 0, null);
        follow(); // the first line shows, the second is due
        // Child 1 of the content panel is the pattern view.
        CardGridView patterns = (CardGridView) ((ViewGroup) view(R.id.content_panel)).getChildAt(1);
        // Once the slideshow is stopped, the view is given two one-line patterns, with 20 as the
        // third argument.
        patterns.stop();
        List<CardEntry> oneLineEach = new ArrayList<>();
        oneLineEach.add(new CardEntry("3"));
        oneLineEach.add(new CardEntry("5"));
        patterns.setCards(GameType.BINGO_75, oneLineEach, 20);
        // No assertion is made: the test passes as long as 5000 ms of due tasks run without
        // throwing.
        idle(5000); // the old pattern's second line was due here
    }

    /** Issue 25: two balls come within one shift of the strip; the strip keeps the newest. */
    @Test
    public void twoBallsWithinOneShiftKeepTheNewest() {
        openBoard();
        LastBingoBallsView strip = (LastBingoBallsView) view(R.id.last_balls);
        // The strip should keep getVisibleBalls() + 1 balls. With 3 visible, kept is 4 and six
        // balls are added, so the two oldest must go.
        int kept = strip.getVisibleBalls() + 1;
        List<ImageView> newest = new ArrayList<>();
        for (int i = 0; i < kept + 2; i++) {
            // Each new image is put at index 0 of both the strip and the list, so newest lists
            // them newest first, the order the strip should end in.
            newest.add(0, new ImageView(board));
            strip.addBallAt(newest.get(0), 0);
            if (i < kept) idle(1000); // the last two come together, within one shift
        }
        idle(1000);
        assertEquals(kept, strip.getChildCount());
        for (int i = 0; i < kept; i++) assertEquals(newest.get(i), strip.getChildAt(i));
    }

    /** Issue 25: a ball grid that counts its own columns, narrower than a cell, gets one column. */
    @Test
    public void aBallGridNarrowerThanACellHasOneColumn() {
        openBoard();
        // A fresh grid from host_board is measured on its own, with cells of 40 and a width of at
        // most 30.
        BBoardGridView grid = LayoutInflater.from(board).inflate(R.layout.host_board, null).findViewById(R.id.ball_grid);
        grid.setCellSize(40);
        grid.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        // Less than one cell fits, yet one column is kept, and the measured width is the cell's 40
        // even though the bound was 30.
        assertEquals(1, grid.getNumColumns());
        assertEquals(40, grid.getMeasuredWidth());
    }
}
