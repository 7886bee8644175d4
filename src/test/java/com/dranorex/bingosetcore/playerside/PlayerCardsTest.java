/*
 * Drives the player's card screen under Robolectric. Each test resets the two manager singletons,
 * builds RootActivity and sets up the game manager as the menu would. It then asks for n cards and
 * builds BingoPlayerActivity from the intent RootActivity started. The helpers walk the view tree
 * depth-first, so cards and number cells come out in layout order, and the card and cell indexes
 * in the tests count by that order. Every interaction is followed by idling the main looper. Saved
 * state lives in PurchaseStore, which the reset leaves alone, so one test can rebuild the screen
 * from it.
 */
package com.dranorex.bingosetcore.playerside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.dranorex.bingosetcore.AppLauncherTest;
import com.dranorex.bingosetcore.RootActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.ads.AdsManager;
import app.android.util.ArrayUtils;
import app.bingo.card.BingoCardView;
import app.bingo2.BingoNumberView;
import app.card.BaseCard;
import app.settings.PrefKey;
import base.BaseGameActivity;
import bingo.manager.GameManager;
import bingo.model.CellState;
import bingo.model.GameType;
import dalrovel.BoardType;
import db.PurchaseStore;
import resources.R;
import settings.GameSetting;

/** Issue 9: the player's cards screen, opened the way RootActivity opens it for PLAYER_CARDS. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = PlayerCardsTest.ShadowUpActivity.class)
public class PlayerCardsTest {

    /** The system's part of navigateUpTo (not in Robolectric): back to the up activity, this one ends. */
    @Implements(Activity.class)
    public static class ShadowUpActivity extends ShadowActivity {
        /**
         * Robolectric fills this with the real Activity this shadow belongs to, so the calls below
         * act on the activity itself.
         */
        @RealObject Activity self;

        /**
         * When the screen leaves by navigateUpTo, starting the up intent lets
         * getNextStartedActivity see RootActivity, and finishing makes isFinishing true, as the
         * clear-and-leave test checks; returning true reports the navigation as done.
         */
        @Implementation protected boolean navigateUpTo(Intent up) {
            self.startActivity(up);
            self.finish();
            return true;
        }
    }

    /** A fresh process: the managers are built again by the first screen. */
    @Before public void freshProcess() throws Exception {
        // Nulls the private static instance field of both classes by reflection; a renamed field
        // fails setup with NoSuchFieldException. PurchaseStore is not touched, so a saved game
        // outlives the reset, which the resume test relies on when it calls this mid-test.
        for (Class<?> c : new Class<?>[] {GameManager.class, AdsManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    static void idle() {
        // Runs every task queued on the main looper; tests call it after each click or tap, so
        // dialogs, page layout and posted saves have happened before they assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Where the menu flow leaves the game manager (type and mode chosen, CardsFragment's series
     *  ready), then the pick of n cards, which deals them and starts the player screen. */
    static BingoPlayerActivity openPlayer(GameType type, int n) {
        // setup() takes RootActivity through create, start and resume before the game manager is
        // read below.
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        GameManager manager = GameManager.getInstance();
        manager.setBingoType(type);
        manager.setGameMode(BoardType.PLAYER_CARDS);
        manager.prepareSeries();
        // Picking the count starts BingoPlayerActivity by intent rather than showing it here, so
        // follow must pick that intent up; with 4 tickets the first test gets two pages.
        root.onCardsQuantitySelected(n);
        return follow(root);
    }

    static BingoPlayerActivity follow(Activity from) {
        // getNextStartedActivity consumes the intent, so a later follow on the same activity sees
        // the next one or null, and null fails here with a NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(BingoPlayerActivity.class.getName(), next.getComponent().getClassName());
        // Building from that same intent keeps its extras, so the player gets what RootActivity
        // sent; idling afterwards lets the pager attach its pages.
        BingoPlayerActivity player = Robolectric.buildActivity(BingoPlayerActivity.class, next).setup().get();
        idle();
        return player;
    }

    static <T extends View> List<T> all(View v, Class<T> cls, List<T> out) {
        // Pre-order: a view is added before its children, and the children are visited in
        // child-index order, so results come out in layout order; the starting view itself is
        // tested too.
        if (cls.isInstance(v)) out.add(cls.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), cls, out);
        }
        return out;
    }

    static List<BingoCardView> cards(Activity a) {
        // Searches the whole window, so cards on every page the pager has attached are found: the
        // first test finds 4 cards over 2 pages.
        return all(a.getWindow().getDecorView(), BingoCardView.class, new ArrayList<>());
    }

    /** Taps the i-th number of a card (empty squares are skipped); returns its [row, column]. */
    static int[] tap(BingoCardView card, int i) {
        GridView grid = card.findViewById(R.id.card_grid);
        BingoNumberView cell = all(grid, BingoNumberView.class, new ArrayList<>()).get(i);
        // The position passed is the child index, which equals the adapter position only while the
        // grid is not scrolled; i counts number views only, 0 to 23 on a 75-ball card whose grid
        // holds 25 children.
        grid.performItemClick(cell, grid.indexOfChild(cell), 0);
        idle();
        return new int[] {cell.getRowIndex(), cell.getColumnIndex()};
    }

    /** Clicks the view showing just this text or content description. */
    static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text or description that contains the string, ignoring
        // case, so the loop keeps only exact matches and clicks the first one.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View v : found) {
            if (text.equals(v.getContentDescription()) || v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    static View dialog(BaseGameActivity a) {
        // A dialog draws in its own window, outside the activity's decor view, so click must
        // search from here; this throws ClassCastException when the current fragment is not a
        // DialogFragment.
        return ((DialogFragment) a.getCurrentFragment()).getDialog().getWindow().getDecorView();
    }

    static String saved() {
        // Tests compare this string before and after taps rather than parse it.
        return PurchaseStore.getInstance().getString(GameSetting.GAME_SAVED);
    }

    /**
     * Robolectric's native graphics measure text and drawing for real on the declared 360 by 640
     * dp screen, which the position and width checks read.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test public void ticketsShowThreeAPageWithDotsAndZoom() {
        BingoPlayerActivity player = openPlayer(GameType.BINGO_90, 4);
        ViewPager pager = player.findViewById(R.id.cards_view_pager);
        List<BingoCardView> shown = cards(player);

        // 4 tickets at 3 a page give 2 pages, one full and one with a single ticket; the indicator
        // holds one child per page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) player.findViewById(R.id.pager_indicator)).getChildCount());
        assertEquals(4, shown.size());
        assertEquals(3, ((ViewGroup) shown.get(0).getParent()).getChildCount());
        // The grid starts at or below the header's bottom, so the header never overlaps the
        // numbers.
        assertTrue(shown.get(0).findViewById(R.id.card_grid).getTop() >= shown.get(0).findViewById(R.id.header_left).getBottom());
        int width = shown.get(0).getCardWidth();
        player.findViewById(R.id.btn_zoom).performClick();
        idle();
        // The card is looked up again after the click, so a card view rebuilt by zoom is measured
        // too.
        assertNotEquals(width, cards(player).get(0).getCardWidth());
    }

    @Test public void headerNumbersArePaddedToThreeDigits() {
        assertEquals("000", ArrayUtils.padLeft(0, 3));
    }

    static Rect onScreen(View v) {
        // Window coordinates, so the rectangles of views under different parents compare directly.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** Issue 17: BINGO lies over no card number, so every number shows and takes its own tap. */
    @Test public void bingoButtonCoversNoCardNumber() {
        BingoPlayerActivity player = openPlayer(GameType.BINGO_75, 1);
        Rect bingo = onScreen(player.findViewById(R.id.bingo_call_button));
        List<BingoNumberView> numbers = all(cards(player).get(0), BingoNumberView.class, new ArrayList<>());
        // A 75-ball card shows 24 number views; a lower count would let a hidden number slip past
        // the overlap loop unnoticed.
        assertEquals(24, numbers.size());
        // The message prints both rectangles, so a failure shows where they meet.
        for (BingoNumberView n : numbers) assertFalse(bingo + " " + onScreen(n), Rect.intersects(bingo, onScreen(n)));
    }

    /** Issue 25: a cell view the grid hands back for a position not built yet: that position's cell shows. */
    @Test public void aRecycledCellViewServesAPositionNotBuiltYet() {
        BingoCardView card = cards(openPlayer(GameType.BINGO_75, 1)).get(0);
        GridView grid = card.findViewById(R.id.card_grid);
        // The old adapter built child 0 for position 0. Passed as the convert view for position 2
        // to the new adapter, it must come back as row 0, column 2 of the 5-wide grid: 2 / 5 = 0
        // and 2 % 5 = 2.
        View recycled = grid.getChildAt(0);
        card.bindCard(card.getVirtualPlayerCard(), BingoCardView.CardMode.IN_GAME); // a new adapter
        BingoNumberView cell = (BingoNumberView) grid.getAdapter().getView(2, recycled, grid);
        assertEquals(0, cell.getRowIndex());
        assertEquals(2, cell.getColumnIndex());
    }

    @Test public void marksToggleAreSavedAndComeBackOnResume() throws Exception {
        BingoPlayerActivity player = openPlayer(GameType.BINGO_75, 2);
        BaseCard card = cards(player).get(1).getVirtualPlayerCard();
        // The saved game before any mark, compared after each toggle.
        String unmarked = saved();

        // Marking number 0 of the second card must change the saved string, and unmarking must
        // restore it exactly, so the save depends only on the marks and not on how many taps were
        // made.
        int[] at = tap(cards(player).get(1), 0);
        assertEquals(CellState.MARKED, card.getSquareState(at[0], at[1]));
        assertNotEquals(unmarked, saved());
        tap(cards(player).get(1), 0);
        assertEquals(CellState.UNMARKED, card.getSquareState(at[0], at[1]));
        assertEquals(unmarked, saved());
        // This mark stays and must be what the recovered card shows.
        int[] kept = tap(cards(player).get(1), 7);

        // Resets the managers as a new process would; the saved string stays, so the recover
        // button can rebuild the game from it.
        freshProcess();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        idle();
        root.findViewById(R.id.button_recover).performClick();
        // Index 1 again after recovery: the card order must survive the save, because id, colour,
        // the mark and status are compared card for card.
        BaseCard back = cards(follow(root)).get(1).getVirtualPlayerCard();
        assertEquals(card.getId(), back.getId());
        assertEquals(card.getColor(), back.getColor());
        assertEquals(CellState.MARKED, back.getSquareState(kept[0], kept[1]));
        assertEquals(card.getStatus(), back.getStatus());
    }

    @Test public void clearAsksThenUnmarksAndLeaveAsksThenGoesHome() {
        BingoPlayerActivity player = openPlayer(GameType.BINGO_90, 2);
        View screen = player.getWindow().getDecorView();
        tap(cards(player).get(0), 3);

        PurchaseStore.getInstance().putLong(PrefKey.LAST_TIME_AD, 0); // an interstitial is due
        // These names are matched by click as text or as content description.
        click(screen, "btnClear");
        // Confirming with btn_leave must clear every mark and close the dialog.
        click(dialog(player), player.getString(R.string.btn_leave));
        assertFalse(GameManager.getInstance().hasMarkedCards());
        assertFalse(player.getCurrentFragment() instanceof DialogFragment);

        // A fresh mark, so there is a marked game when home is pressed.
        tap(cards(player).get(1), 2);
        click(screen, "btnHome");
        click(dialog(player), player.getString(R.string.exit_game));
        assertTrue(player.isFinishing());
        assertEquals(RootActivity.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void bingoWithoutBluetoothTellsTheUser() {
        // The scan permission is granted, so only the missing hardware can stop the call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Neither classic nor low-energy Bluetooth is present on this device.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, false);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        BingoPlayerActivity player = openPlayer(GameType.BINGO_75, 1);
        tap(cards(player).get(0), 4);

        player.findViewById(R.id.bingo_call_button).performClick();
        idle();
        ArrayList<View> said = new ArrayList<>();
        // getLatestToast gives null when no toast was shown, which fails here; exactly one view in
        // the toast must carry msg_app_broken.
        ShadowToast.getLatestToast().getView().findViewsWithText(said,
                player.getString(R.string.msg_app_broken), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, said.size());
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test public void screenshotOfTwoMarkedCards() throws Exception {
        BingoPlayerActivity player = openPlayer(GameType.BINGO_75, 2);
        List<BingoCardView> shown = cards(player);
        // Both cards must share a parent, that is the same page, so one screenshot shows both.
        assertEquals(shown.get(0).getParent(), shown.get(1).getParent());
        // The indexes count number views, as in tap.
        for (int i : new int[] {0, 6, 12, 18}) tap(shown.get(0), i);
        for (int i : new int[] {3, 8, 13}) tap(shown.get(1), i);
        // 25 grid children for 24 numbers: the cell without a number is still laid out.
        assertEquals(25, ((ViewGroup) shown.get(1).findViewById(R.id.card_grid)).getChildCount());
        // The path is printed so the image can be found after the run.
        System.out.println("screenshot: " + AppLauncherTest.screenshot(player, "player-cards").getAbsolutePath());
    }
}
