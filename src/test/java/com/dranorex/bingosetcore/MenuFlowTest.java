/*
 * Drives RootActivity's menus by clicking real views and checks where each path ends. The checks
 * cover the activity started next, the fragment shown, the last Analytics log line, and the state
 * held by GameManager and PurchaseStore. setUp clears the singletons before each test. launch
 * builds RootActivity directly, while startFromSplash goes through the splash via
 * AppLauncherTest.runSplash. Every click is followed by draining the main looper, so fragment
 * transactions and posted work finish before the next check. Views are found by id, or by text or
 * content description in both the activity and any open dialog.
 */
package com.dranorex.bingosetcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.ads.AdsManager;
import app.bingo.BingoSpeed;
import app.bingo.card.BingoCardView;
import app.bingo.cardlist.PatternCardAdapter;
import app.bingo.cards.CardSelectFragment;
import app.card.CardEntry;
import app.fragments.HomeFragment;
import app.resources.ids.ColorIds;
import app.resources.ids.ViewIds;
import bingo.manager.GameManager;
import bingo.ui.CardsFragment;
import com.dranorex.bingosetcore.hostside.BingoBoardActivity;
import com.dranorex.bingosetcore.playerside.BingoPlayerActivity;
import db.PurchaseStore;
import settings.GameSetting;
import settings.SettingsFragment;
import sound.SoundManager;
import store.StoreFragment;
import theme.BaseTheme;

/** The menu flow of RootActivity, driven by clicks from the Home screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuFlowTest {
    /**
     * The activity under test, replaced by launch or startFromSplash; resumeSavedGame replaces it
     * a second time.
     */
    private RootActivity root;

    @Before
    public void setUp() throws Exception {
        // Clearing each static instance field makes every test build fresh singletons, and so does
        // the second start in resumeSavedGame. A class without a static field named instance makes
        // getDeclaredField throw.
        for (Class<?> c : new Class<?>[]{GameManager.class, AdsManager.class, PurchaseStore.class, SoundManager.class, BaseTheme.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private void launch() {
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** The last view whose text or content description is the given one, in the activity or a dialog. */
    private View byText(String text) {
        ArrayList<View> found = new ArrayList<>();
        // A dialog has its own window, so searching the activity's decor alone would miss its
        // views. Dialog matches are appended after the activity's, so the last match, which is
        // returned, favours the dialog.
        root.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        DialogFragment dialog = dialog();
        if (dialog != null) {
            dialog.requireView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        }
        // Returns null when nothing matches, which newBoardGameWithRandomCards relies on to check
        // that Next is absent.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private DialogFragment dialog() {
        for (Object f : root.getSupportFragmentManager().getFragments()) {
            // Only a dialog whose view exists counts, so a dismissed one still listed by the
            // manager is skipped; the first such dialog found is returned.
            if (f instanceof DialogFragment && ((DialogFragment) f).getView() != null) return (DialogFragment) f;
        }
        return null;
    }

    private void tap(String text) {
        byText(text).performClick();
        idle();
    }

    private String lastEvent() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Analytics");
        // This is the latest message logged under the Analytics tag; with no such log, get throws
        // IndexOutOfBoundsException.
        return logs.get(logs.size() - 1).msg;
    }

    private void pickQuantityCell(int position) {
        GridView grid = root.findViewById(ViewIds.cards_quantity_grid);
        // The position doubles as the row id. The grid must already be laid out so a child exists
        // at that index. In newBoardGameWithRandomCards, position 2 ends in three cards.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    /** On CardSelect: Next is off while no pattern is selected, on once one is; then Next. */
    private void choosePatternAndGoOn() {
        assertTrue(root.getCurrentFragment() instanceof CardSelectFragment);
        RecyclerView patterns = root.findViewById(ViewIds.card_list);
        assertTrue(patterns.getChildCount() > 0);
        View next = byText("btnNext");
        // Clicking a selected row toggles it off, so this loop clears any preselection and leaves
        // Next's state to the one click on the first row. Only rows currently attached as children
        // are visited.
        for (int i = 0; i < patterns.getChildCount(); i++) {
            if (patterns.getChildAt(i).isSelected()) patterns.getChildAt(i).performClick();
        }
        assertFalse(next.isEnabled());
        patterns.getChildAt(0).performClick();
        assertTrue(next.isEnabled());
        next.performClick();
        idle();
    }

    @Test
    public void newBoardGameWithRandomCards() {
        launch();
        click(ViewIds.BUTTON_BINGO_90);
        click(ViewIds.BUTTON_BOARD_CARDS);
        choosePatternAndGoOn();
        assertTrue(root.getCurrentFragment() instanceof CardsFragment);
        // CardsFragment has no Next button; picking a quantity cell starts the game directly.
        assertNull(byText("btnNext"));
        pickQuantityCell(2);
        assertEquals(BingoBoardActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        // The event text is passed as the failure message, so a failing run shows what was
        // actually logged.
        assertTrue(lastEvent(), lastEvent().startsWith("start_board_cards") && lastEvent().contains("cards_selected=3"));
        assertEquals(3, GameManager.getInstance().getCards().size());
    }

    @Test
    public void boardOnlyOpensTheBoardFromPatterns() {
        launch();
        click(ViewIds.BUTTON_BINGO_75);
        click(ViewIds.BUTTON_BOARD);
        choosePatternAndGoOn();
        assertEquals(BingoBoardActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lastEvent(), lastEvent().startsWith("start_board ") && lastEvent().contains("patterns="));
    }

    @Test
    public void playerCardsPickedByHand() {
        launch();
        click(ViewIds.BUTTON_BINGO_75);
        click(ViewIds.BUTTON_CARDS);
        assertTrue(root.getCurrentFragment() instanceof CardsFragment);
        pickQuantityCell(6);
        assertTrue(root.getCurrentFragment() instanceof StoreFragment);
        View next = byText("btnPlayCards");
        assertFalse(next.isEnabled());
        ArrayList<View> cards = new ArrayList<>();
        collect(root.findViewById(ViewIds.FRAGMENT_CONTAINER), BingoCardView.class, cards);
        assertTrue(cards.size() >= 3);
        // Card 1 is tapped twice, which unmarks it again. Cards 0 and 2 stay marked, which is the
        // count of two expected below.
        for (int i : new int[]{0, 1, 2, 1}) {
            GridView cells = cards.get(i).findViewById(ViewIds.cardGrid);
            cells.performItemClick(cells.getChildAt(0), 0, 0);
        }
        assertTrue(next.isEnabled());
        next.performClick();
        idle();
        assertEquals(BingoPlayerActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lastEvent(), lastEvent().startsWith("start_cards") && lastEvent().contains("cards_selected=2")
                && lastEvent().contains("selection_mode=manual"));
        assertEquals(2, GameManager.getInstance().getCards().size());
    }

    private void startFromSplash() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Unlike launch, which builds RootActivity bare, this path starts it from the splash's own
        // intent, as a cold start would.
        root = Robolectric.buildActivity(RootActivity.class, AppLauncherTest.runSplash(splash)).setup().get();
        idle();
    }

    @Test
    public void resumeSavedGame() throws Exception {
        startFromSplash();
        assertFalse(GameManager.getInstance().hasSavedGame());
        assertEquals(View.GONE, root.findViewById(ViewIds.BUTTON_RECOVER).getVisibility());
        click(ViewIds.BUTTON_BINGO_75);
        click(ViewIds.BUTTON_BOARD);
        choosePatternAndGoOn();
        // Finishing here and clearing the singletons in setUp leaves the second start only what
        // the first game stored. The recover button turning visible then shows the game was kept.
        root.finish();

        setUp();
        startFromSplash();
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.BUTTON_RECOVER).getVisibility());
        click(ViewIds.BUTTON_RECOVER);
        assertEquals(BingoBoardActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lastEvent(), lastEvent().startsWith("recover_game") && lastEvent().contains("BINGO_BOARD"));
        // The recovered game keeps the single pattern chosen before the restart.
        assertEquals(1, GameManager.getInstance().getPatterns().size());
    }

    private void stepPicker(int pickerId) {
        // Each picker is looked up inside the settings dialog's view. A click on its next button
        // moves it one value on, and the asserts that follow expect the new value already saved.
        View picker = dialog().requireView().findViewById(pickerId);
        picker.findViewById(resources.ViewIds.nextButton).performClick();
        idle();
    }

    @Test
    public void settingsPickersSaveAndApply() throws Exception {
        launch();
        tap("btnSettings");
        assertTrue(dialog() instanceof SettingsFragment);
        PurchaseStore store = PurchaseStore.getInstance();
        GameManager game = GameManager.getInstance();

        stepPicker(ViewIds.speedPicker);
        assertEquals(BingoSpeed.FAST.getDuration(), store.getLong(GameSetting.WAIT_TIME_BETWEEN_BALLS));
        // ballTimer is private, and reading it by reflection shows the new speed reached the
        // running GameManager, not only storage.
        Field timer = GameManager.class.getDeclaredField("ballTimer");
        timer.setAccessible(true);
        assertEquals(BingoSpeed.FAST, timer.get(game));
        stepPicker(ViewIds.automaticModePicker);
        assertFalse(game.isAutomaticMode());
        int lastBalls = store.getInt(GameSetting.LAST_BALLS);
        stepPicker(ViewIds.lastBallsPicker);
        // Only a change in the stored count is checked; the next value itself is not assumed.
        assertTrue(store.getInt(GameSetting.LAST_BALLS) != lastBalls);
        stepPicker(ViewIds.soundPicker);
        assertFalse(store.getBoolean(GameSetting.SOUND_ENABLED));
        assertFalse(game.isSoundEnabled());
        String language = store.getString(GameSetting.LANGUAGE);
        stepPicker(ViewIds.languagePicker);
        // A language change must reach both storage and SoundManager's locale, compared by
        // language code.
        assertTrue(!language.equals(store.getString(GameSetting.LANGUAGE)));
        assertEquals(store.getString(GameSetting.LANGUAGE), SoundManager.getInstance().getConfig().getLocale().getLanguage());
    }

    @Test
    public void backOnHomeAsksBeforeExit() {
        launch();
        root.onBackPressed();
        idle();
        // Back on Home opens a confirmation dialog. No must close it and leave the activity
        // running on Home, while Yes finishes it and logs app_close_yes.
        tap(root.getString(app.resources.ids.StringIds.BUTTON_NO));
        assertNull(dialog());
        assertFalse(root.isFinishing());
        assertTrue(root.getCurrentFragment() instanceof HomeFragment);
        root.onBackPressed();
        idle();
        tap(root.getString(app.resources.ids.StringIds.BUTTON_YES));
        assertTrue(root.isFinishing());
        assertEquals("app_close_yes", lastEvent());
    }

    @Test
    public void homeButtonsStartTheirIntents() {
        // The store is set up and the rate counter written before launch, so RootActivity starts
        // with a count of 9.
        PurchaseStore.init(org.robolectric.RuntimeEnvironment.getApplication());
        PurchaseStore.getInstance().putInt(GameSetting.COUNT_TO_RATE1, 9);
        launch();
        tap("btnRate");
        // the real review library asks for the Play Store, which the host has not got: the request fails,
        // so the app stays on Home and the rate counters stay as they were
        assertTrue(ShadowLog.getLogsForTag("PlayCore").get(0).msg.contains("requestInAppReview"));
        assertNull(shadowOf(root).getNextStartedActivity());
        assertTrue(root.getCurrentFragment() instanceof HomeFragment);
        assertEquals(9, PurchaseStore.getInstance().getInt(GameSetting.COUNT_TO_RATE1));

        tap("btnShare");
        // Share and email are started through a chooser, so the intent that matters is read from
        // the chooser's EXTRA_INTENT extra.
        Intent share = shadowOf(root).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        tap("btnEmail");
        Intent mail = shadowOf(root).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));
        // The mail body must contain the game version line the app writes into it.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\nGame Version: 1.0\n"));
        tap("btnHelp");
        assertEquals(root.getString(app.resources.ids.StringIds.HELP_URL), shadowOf(root).getNextStartedActivity().getDataString());
    }

    private int fill(View card) {
        // getCurrent returns the drawable for the view's present state, which must be a
        // GradientDrawable or the cast fails; its default fill colour is what the TV test
        // compares.
        return ((GradientDrawable) card.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void tvPatternCardsShowTheirSelectionAndTakeNewRows() throws Exception {
        // The leanback feature is set before launch, so the screens are built with TV behaviour
        // from the start.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        launch();
        click(ViewIds.BUTTON_BINGO_75);
        click(ViewIds.BUTTON_BOARD);
        RecyclerView list = root.findViewById(ViewIds.card_list);
        // On TV a preselected card shows the selected tab, and a click turns it back
        View fullHouse = list.getChildAt(0);
        assertTrue(fullHouse.isSelected());
        assertEquals(root.getColor(ColorIds.outlineButton), fill(fullHouse));
        fullHouse.performClick();
        assertEquals(root.getColor(ColorIds.selectedTab), fill(fullHouse));

        // A pattern added to the choice list binds a row of its own
        PatternCardAdapter adapter = (PatternCardAdapter) list.getAdapter();
        CardEntry four = new CardEntry("15");
        four.setName("Four");
        assertTrue(adapter.addPattern(four));
        // A holder of view type 0 bound to the last position proves the added pattern got a row of
        // its own.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, adapter.getItemCount() - 1);
        assertEquals("Four", ((TextView) row.itemView.findViewById(ViewIds.cardName)).getText().toString());
        // A reused row is cycled once while it shows several lines (the diagonals), and not once it shows one
        Field cycled = PatternCardAdapter.class.getDeclaredField("patternViews");
        cycled.setAccessible(true);
        View preview = row.itemView.findViewById(ViewIds.patternViewId);
        // Binding position 4 twice must not register the same preview twice; the frequency check
        // below expects exactly one entry.
        adapter.bindViewHolder(row, 4);
        adapter.bindViewHolder(row, 4);
        assertEquals(1, Collections.frequency((List<?>) cycled.get(adapter), preview));
        adapter.bindViewHolder(row, 0);
        assertFalse(((List<?>) cycled.get(adapter)).contains(preview));
    }

    private static void collect(View v, Class<?> cls, ArrayList<View> out) {
        // A depth-first search with the given view checked first. Matches are appended in tree
        // order, so index 0 is the first card found.
        if (cls.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), cls, out);
        }
    }
}
