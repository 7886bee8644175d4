/*
 * Checks under Robolectric that generated resource ids keep their pinned values and resolve to the
 * expected resources. It also checks that layouts inflate with views of the types their screens
 * cast them to. Layouts are inflated with no parent through a context themed with AppTheme.
 * assertHolds looks a view up by id and fails with the id's entry name and the found view when the
 * view is absent or has the wrong class.
 */
package app.resources.ids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dranorex.customapp.customviews.CmGridView;

import dalrovel.ColorResolver;
import dalrovel.ColorShade;
import dalrovel.PlayerColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    /**
     * Inflation goes through this themed context, so the theme attributes the layouts refer to
     * resolve against AppTheme.
     */
    private final Context context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), resources.R.style.AppTheme);

    private View inflate(int layout) {
        return LayoutInflater.from(context).inflate(layout, null, false);
    }

    private static void assertHolds(View root, int id, Class<?> type) {
        View view = root.findViewById(id);
        // isInstance is false for null, so an id the layout lacks fails here with "is null" in the
        // message instead of throwing.
        assertTrue(root.getResources().getResourceEntryName(id) + " is " + view, type.isInstance(view));
    }

    @Test public void pinnedIdsKeepTheirValuesAndResolve() {
        Resources res = context.getResources();
        // The numeric id is pinned, so any change in how resource ids are assigned fails this
        // test; the dimension must also resolve to 42 pixels.
        assertEquals(0x7f0702ca, DimenIds.tvCellSize);
        assertEquals(42, res.getDimensionPixelSize(DimenIds.tvCellSize));
        assertEquals(0x7f13002b, StyleIds.b90HeaderStyle);
        // The type name confirms that the pinned id points at a style resource.
        assertEquals("style", res.getResourceTypeName(StyleIds.b90HeaderStyle));
    }

    @Test public void everyPlayerColorHasOneColourPerShade() {
        ColorResolver resolver = new ColorResolver(context.getResources());
        for (PlayerColor color : PlayerColor.values()) {
            // Each player colour must have at least one colour entry for every ColorShade value.
            assertTrue(color.name(), resolver.getColorArray(color).length >= ColorShade.values().length);
            // An unsigned shift right by 24 leaves only the alpha byte; 0xFF means the A_00 shade
            // is fully opaque.
            assertEquals(color.name(), 0xFF, resolver.getColor(color, ColorShade.A_00) >>> 24);
        }
    }

    @Test public void splashShowsABitmapLogoAndAHundredStepBar() {
        View root = inflate(LayoutIds.ACTIVITY_SPLASH);
        assertHolds(root, ViewIds.SPLASH_CONTAINER, LinearLayout.class);
        assertHolds(root, ViewIds.SPLASH_TITLE, TextView.class);
        ImageView logo = root.findViewById(ViewIds.SPLASH_LOGO);
        // The logo has to be a bitmap drawable, not some other drawable type.
        assertTrue(logo.getDrawable() instanceof BitmapDrawable);
        // The splash progress bar counts up to 100.
        assertEquals(100, ((ProgressBar) root.findViewById(ViewIds.SPLASH_PROGRESS)).getMax());
    }

    @Test public void hostBoardHasItsOwnLayoutWithGridAndLetters() {
        ViewGroup root = (ViewGroup) inflate(LayoutIds.hostBoard);
        assertTrue(root instanceof LinearLayout);
        // The grid's class is compared by its full name as a string, so a subclass of that class
        // would not pass.
        assertEquals("com.dranorex.bingosetcore.hostside.hostboard.ui.BBoardGridView",
                root.findViewById(ViewIds.boardGrid).getClass().getName());
        assertHolds(root, ViewIds.letterGrid, CmGridView.class);
        // On the host board the letter grid is inflated but set to GONE.
        assertEquals(View.GONE, root.findViewById(ViewIds.letterGrid).getVisibility());
        // The host board must be a layout separate from the bingo board.
        assertTrue(LayoutIds.hostBoard != LayoutIds.bingoBoard);
    }

    @Test public void layoutsHoldTheViewsTheirScreensCast() {
        assertHolds(inflate(LayoutIds.fragment_card_select), ViewIds.card_list, RecyclerView.class);
        assertHolds(inflate(LayoutIds.card_quantity_item), ViewIds.card_quantity_image, ImageView.class);
        assertHolds(inflate(LayoutIds.fragment_cards_quantity), ViewIds.cards_quantity_grid, CmGridView.class);
        View board = inflate(LayoutIds.fragment_bingo_board);
        assertTrue(board instanceof LinearLayout);
        assertHolds(board, ViewIds.content_panel, LinearLayout.class);
        // The 75-ball pattern card holds both a number grid and a letter grid; the 90-ball card is
        // checked only for its number grid.
        View pattern75 = inflate(LayoutIds.patternCard75);
        assertHolds(pattern75, ViewIds.cardGrid, CmGridView.class);
        assertHolds(pattern75, ViewIds.letterGrid, CmGridView.class);
        assertHolds(inflate(LayoutIds.patternCard90), ViewIds.cardGrid, CmGridView.class);
        assertHolds(inflate(LayoutIds.patternDrawView), ViewIds.patternGrid, CmGridView.class);
        View name = inflate(LayoutIds.patternNameView);
        assertHolds(name, ViewIds.nameCharCounter, AppCompatTextView.class);
        assertHolds(name, ViewIds.patternNameInput, AppCompatEditText.class);
        // The character counter starts INVISIBLE, so it keeps its space in the layout, unlike
        // GONE.
        assertEquals(View.INVISIBLE, name.findViewById(ViewIds.nameCharCounter).getVisibility());
        // pridaZaFragment holds the pattern hint text and the pattern list.
        View designer = inflate(LayoutIds.pridaZaFragment);
        assertHolds(designer, ViewIds.patternHint, TextView.class);
        assertHolds(designer, ViewIds.patternList, RecyclerView.class);
    }
}
