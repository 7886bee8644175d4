/*
 * Exercises the pattern designer reached from the 75-ball card select screen, along with the
 * pattern preview and a grid view it relies on. Each test starts with ads on and a fresh
 * AdsManager, and builds RootActivity through Home, a game button and board mode. Its controller
 * is kept so the phone can be turned mid-test. Patterns are drawn with touch events on the
 * PatternDrawDialog grid. Results are checked in toasts, the coin counter, the lists on screen and
 * the BINGO_CARD_PATTERN table read straight from the database.
 */
package com.dranorex.bingosetcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import app.ads.AdsManager;
import app.database.DatabaseOpenHelper;
import app.pridaza.PridaZaFragment;
import app.resources.ids.ColorIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import bingo.model.GameType;
import com.dranorex.bingosetcore.hostside.gamesetup.ui.PatternView;
import com.dranorex.customapp.customviews.CmGridView;
import db.PurchaseStore;
import settings.GameSetting;

/** The pattern designer, opened from the header button on the 75-ball card select screen. */
@RunWith(RobolectricTestRunner.class)
public class PatternDesignerTest {
    /**
     * The controller is kept so configurationChange can recreate this same activity later in a
     * test.
     */
    private ActivityController<RootActivity> screen;
    private RootActivity root;

    @Before
    public void setUp() throws Exception {
        // Only AdsManager's singleton is cleared. PurchaseStore is set up and ads marked as not
        // removed before AdsManager is set up, so the flag is already stored when that setup runs.
        Field instance = AdsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PurchaseStore.init(RuntimeEnvironment.getApplication());
        PurchaseStore.getInstance().putBoolean(GameSetting.ADS_WERE_REMOVED, false);
        AdsManager.init(RuntimeEnvironment.getApplication());
        AdsManager.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    /** Home, the game button, board mode: the card select screen. */
    private void openCardSelect(int gameButton) {
        // setup() creates, starts and resumes RootActivity, and each idle lets the click's
        // fragment transaction finish before the next button is looked up.
        screen = Robolectric.buildActivity(RootActivity.class).setup();
        root = screen.get();
        idle();
        root.findViewById(gameButton).performClick();
        idle();
        root.findViewById(ViewIds.BUTTON_BOARD).performClick();
        idle();
    }

    /** The header's pattern designer button on the 75-ball card select screen. */
    private void openDesigner(int coins) {
        // The coins are written before launch so the header shows that count from the start.
        PurchaseStore.getInstance().putInt(GameSetting.BINGO_COINS, coins);
        openCardSelect(ViewIds.BUTTON_BINGO_75);
        // The designer button is looked up by text or content description and must be visible
        // before it is pressed.
        View button = byText(root.getWindow().getDecorView(), "btnPridaZa");
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View byText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private DialogFragment dialog(String tag) {
        // A fragment is looked up by tag and is null once dismissed, which the tests use to assert
        // that a dialog closed.
        return (DialogFragment) root.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void tapDialog(String tag, int textRes) {
        byText(dialog(tag).getView(), root.getString(textRes)).performClick();
        idle();
    }

    private void touch(GridView grid, int action, int cell) {
        View c = grid.getChildAt(cell);
        // The event lands at the cell's centre in grid coordinates with a down time of 0. The cell
        // index is a child index, so the grid must already be laid out.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                c.getLeft() + c.getWidth() / 2f, c.getTop() + c.getHeight() / 2f, 0));
    }

    private String lastToast() {
        // The toast shows a custom view, so its text is read from that view's toastText field
        // rather than a plain message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(app.res.ViewIds.toastText)).getText().toString();
    }

    /** New, then taps the cells (index = row * 5 + col) and Next. */
    private GridView drawNext(int... cells) {
        byText(root.getWindow().getDecorView(), "btnNewPattern").performClick();
        idle();
        GridView grid = dialog("PatternDrawDialog").getView().findViewById(ViewIds.patternGrid);
        // Each cell gets ACTION_DOWN then ACTION_UP, one tap each, and Next is tapped only after
        // all cells. The grid is returned so a test can keep touching it while the dialog stays
        // open.
        for (int cell : cells) {
            touch(grid, MotionEvent.ACTION_DOWN, cell);
            touch(grid, MotionEvent.ACTION_UP, cell);
        }
        tapDialog("PatternDrawDialog", StringIds.next);
        return grid;
    }

    private void nameAndSave(String name) {
        ((EditText) dialog("PatternDrawDialog").getView().findViewById(ViewIds.patternNameInput)).setText(name);
        tapDialog("PatternDrawDialog", StringIds.save);
    }

    private RecyclerView patternList() {
        return root.findViewById(ViewIds.patternList);
    }

    private int rows(String where, String... args) {
        SQLiteDatabase db = new DatabaseOpenHelper(root).getReadableDatabase();
        // The where clause is concatenated into the SQL while its values are bound through args.
        // Each call opens and closes its own helper, so it sees what the app has committed.
        Cursor c = db.rawQuery("SELECT _id FROM BINGO_CARD_PATTERN WHERE " + where, args);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    @Test
    public void newPatternIsSavedAndListed() {
        PurchaseStore.getInstance().putBoolean(GameSetting.ADS_WERE_REMOVED, true);
        AdsManager.getInstance().disableAds();
        openDesigner(0);
        // Taps on the centre and (0,0), then a drag from (0,1) to (0,2): too few cells.
        GridView grid = drawNext(12, 0);
        // drawNext has already tapped Next once with two cells. A DOWN on cell 1 and a MOVE onto
        // cell 2, with no UP yet, leaves the drag open, and it is continued onto cell 3 below.
        touch(grid, MotionEvent.ACTION_DOWN, 1);
        touch(grid, MotionEvent.ACTION_MOVE, 2);
        tapDialog("PatternDrawDialog", StringIds.next);
        assertEquals(root.getString(StringIds.patternTooFewCells), lastToast());
        touch(grid, MotionEvent.ACTION_MOVE, 3);
        touch(grid, MotionEvent.ACTION_UP, 3);
        tapDialog("PatternDrawDialog", StringIds.next);
        tapDialog("PatternDrawDialog", StringIds.save);
        assertEquals(root.getString(StringIds.patternNameEmpty), lastToast());
        // The name is entered with spaces on both sides, yet the row below is found by "Top", so
        // spaces are trimmed before saving.
        nameAndSave(" Top ");

        // A successful save closes the drawing dialog.
        assertNull(dialog("PatternDrawDialog"));
        // Column-major bits without the centre: (0,0)=1, (0,1)=bit 5, (0,2)=bit 10, (0,3)=bit 14.
        assertEquals(1, rows("NAME = ? AND PATTERNS_CODES = ? AND BINGO_TYPE = ?", "Top", "17441M", "BINGO_75"));
        // The designer's own list holds only the new pattern, since no pattern was saved before
        // it.
        assertEquals(1, patternList().getAdapter().getItemCount());
        // The same drawing again is refused at Next.
        drawNext(3, 2, 1, 0, 12);
        // The same four cells in another order, plus the centre, are refused at Next: neither
        // drawing order nor the centre changes the check.
        assertEquals(root.getString(StringIds.patternAlreadyExists), lastToast());
        byText(dialog("PatternDrawDialog").getView(), "btnClose").performClick();
        idle();

        root.onBackPressed();
        idle();
        RecyclerView cards = root.findViewById(ViewIds.card_list);
        assertEquals(6, cards.getAdapter().getItemCount()); // the five seeded 75-ball patterns and "Top"
        assertNotNull(byText(cards, "Top"));
        // With ads removed saving cost nothing.
        assertEquals(0, PurchaseStore.getInstance().getInt(GameSetting.BINGO_COINS));
    }

    @Test
    public void designerComesBackAfterTurningThePhone() {
        openDesigner(1);
        // setQualifiers followed by configurationChange recreates the activity the way a phone
        // rotation would, and the fragment manager restores the designer.
        RuntimeEnvironment.setQualifiers("+land");
        root = screen.configurationChange().get();
        idle();
        assertTrue(root.getCurrentFragment() instanceof PridaZaFragment);
        // The restored designer saves through its new host, which takes the coin
        drawNext(0, 1, 2, 3);
        nameAndSave("Row");
        // The count falling from 1 to 0 in the new activity's header shows the save was charged
        // through the restored host.
        assertEquals("0", ((TextView) byText(root.getWindow().getDecorView(), "bsCoins")).getText().toString());
        // Turning back: the pattern list waiting behind the designer is destroyed with no view
        RuntimeEnvironment.setQualifiers("+port");
        // The second turn must leave the designer on top even though the list behind it never had
        // a view.
        root = screen.configurationChange().get();
        idle();
        assertTrue(root.getCurrentFragment() instanceof PridaZaFragment);
    }

    @Test
    public void savingCostsACoinAndTheVideoEarnsMore() {
        openDesigner(1);
        TextView coins = (TextView) byText(root.getWindow().getDecorView(), "bsCoins");
        assertEquals(View.VISIBLE, coins.getVisibility());
        assertEquals("1", coins.getText().toString());
        drawNext(0, 1, 2, 3);
        nameAndSave("Row");
        assertEquals("0", coins.getText().toString());

        // At zero coins New offers the video instead of the drawing dialog.
        byText(root.getWindow().getDecorView(), "btnNewPattern").performClick();
        idle();
        assertNull(dialog("PatternDrawDialog"));
        // Yes in the video dialog credits ten coins, so both the shown text and the stored count
        // go from 0 to 10.
        tapDialog("WatchVideoDialog", StringIds.watch_video_yes);
        assertNull(dialog("WatchVideoDialog"));
        assertEquals("10", coins.getText().toString());
        assertEquals(10, PurchaseStore.getInstance().getInt(GameSetting.BINGO_COINS));
    }

    @Test
    public void deleteRemovesTheMarkedPatterns() {
        SQLiteDatabase db = new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The rows are inserted before the activity opens, so the designer's list loads them.
        for (String code : new String[]{"15", "480", "15360"}) {
            db.execSQL("INSERT INTO BINGO_CARD_PATTERN (NAME, PATTERNS_CODES, BINGO_TYPE) VALUES (?, ?, 'BINGO_75')",
                    new Object[]{"P" + code, code});
        }
        db.close();
        openDesigner(0);
        RecyclerView list = patternList();
        View delete = byText(root.getWindow().getDecorView(), "btnDeletePattern");
        assertFalse(delete.isEnabled());
        // The first two rows are marked; the counts below expect these to be P15 and P480, so the
        // list keeps insertion order.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        assertTrue(delete.isEnabled());
        delete.performClick();
        idle();

        assertEquals(1, list.getAdapter().getItemCount());
        // Deleting clears the marks, so Delete turns off again.
        assertFalse(delete.isEnabled());
        assertEquals(0, rows("NAME IN (?, ?)", "P15", "P480"));
        assertEquals(1, rows("NAME = ?", "P15360"));
    }

    /** Where the marker colour sits in a 90-ball pattern image: 0 top row, 1 middle, 2 bottom. */
    private int markedRow(Bitmap image) {
        int marker = root.getColor(ColorIds.cellMarker);
        long sum = 0;
        int count = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getPixel(x, y) == marker) {
                    sum += y;
                    count++;
                }
            }
        }
        // Averages the y of marker-coloured pixels and scales it to thirds of the height. For a
        // 90-pixel image whose marker pixels average y 45, 3 * 45 / 90 = 1, the middle row. With
        // no marker pixels, count is zero and the division throws ArithmeticException.
        return (int) (3 * sum / count / image.getHeight());
    }

    private Bitmap shownImage(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Native graphics give the preview bitmaps real pixels for markedRow to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void patternPreviewCyclesThroughItsLines() {
        openCardSelect(ViewIds.BUTTON_BINGO_90);
        RecyclerView cards = root.findViewById(ViewIds.card_list);
        // The first 90-ball pattern is "any line": the top, middle and bottom rows in turn.
        ImageView preview = cards.getChildAt(0).findViewById(ViewIds.patternViewId);
        Bitmap first = shownImage(preview);
        assertEquals(0, markedRow(first));
        // Each 1200 ms advance moves the preview on to its next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(1, markedRow(shownImage(preview)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(2, markedRow(shownImage(preview)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The == checks identity: after the last line the cycle shows the very first bitmap object
        // again, not a redrawn copy.
        assertTrue(first == shownImage(preview));
        // Bound again to two lines while the third is due: only the new cycle runs on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        ((PatternView) preview).bindCards(GameType.BINGO_90, new String[]{"31744", "992"});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(1, markedRow(shownImage(preview)));
    }

    @Test
    public void namedPatternIsSavedAfterTurningThePhone() {
        openDesigner(1);
        drawNext(0, 1, 2, 3);
        ((EditText) dialog("PatternDrawDialog").getView().findViewById(ViewIds.patternNameInput)).setText("Row");
        RuntimeEnvironment.setQualifiers("+land");
        root = screen.configurationChange().get();
        idle();
        // The name typed before rotation survives the recreation, and a Save tapped afterwards
        // stores it.
        tapDialog("PatternDrawDialog", StringIds.save);
        assertNull(dialog("PatternDrawDialog"));
        // This query matches on name and code only, without BINGO_TYPE.
        assertEquals(1, rows("NAME = ? AND PATTERNS_CODES = ?", "Row", "17441"));
    }

    @Test
    public void gridMeasuresWithoutRoomOrItems() {
        CmGridView grid = new CmGridView(RuntimeEnvironment.getApplication());
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Items are 100 by 100 with 10 pixels between rows, which sets the heights checked below.
        grid.setItemSize(100, 100);
        grid.setVerticalSpacing(10);
        // Narrower than one column and empty: one column and no height; two items then give two rows
        int narrow = View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.AT_MOST);
        int free = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        grid.measure(narrow, free);
        assertEquals(0, grid.getMeasuredHeight());
        grid.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        grid.measure(narrow, free);
        // Two items in one column make two rows: 100 + 10 + 100 = 210.
        assertEquals(210, grid.getMeasuredHeight());
    }
}
