/*
 * Drives a small game activity under Robolectric to check fragment navigation and the confirm
 * dialog. HostActivity sets the root layout on top of BaseGameActivity, registers the fragment
 * container and both toolbars, and exposes showFragment to the tests. PageFragment supplies an
 * empty view. Before each test the purchase store, fonts and theme singletons are set up. After
 * each fragment change the main looper is idled so that pending transactions run before the
 * current fragment is read.
 */
package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import bingo.manager.BingoTheme;
import db.FontProvider;
import db.PurchaseStore;
import ui.BaseFragment;

/**
 * The base of the game screens on RootActivity's layout: fragments go into the container with a
 * back stack, and a ConfirmDialog is shown over them and answered through its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseGameActivityTest {

    public static class HostActivity extends BaseGameActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(LayoutIds.ACTIVITY_ROOT);
            // The tests expect fragment views to sit inside this container, so it is registered
            // right after the layout is set and before any fragment is shown.
            setFragmentContainer(ViewIds.FRAGMENT_CONTAINER);
            setHeaderToolbar(findViewById(ViewIds.HEADER_TOOLBAR));
            setFooterToolbar(findViewById(ViewIds.FOOTER_TOOLBAR));
        }

        void show(BaseFragment fragment, boolean addToBackStack) {
            showFragment(fragment, addToBackStack);
        }
    }

    public static class PageFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getContext());
        }
    }

    /**
     * The activity sets up the shared managers only when the game manager is not set up yet, and
     * another test in this JVM may have set that up alone: the views need the fonts, theme and
     * settings store.
     */
    @Before
    public void setUpManagers() {
        // An activity that is built but not created is enough as a context for the three
        // initialisers.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        PurchaseStore.init(activity);
        FontProvider.init(activity);
        BingoTheme.initInstance(activity);
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, so committed fragment transactions and
        // dialog shows complete before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fragmentsGoIntoTheContainerAndBackReturnsToThePreviousOne() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        PageFragment first = new PageFragment();
        PageFragment second = new PageFragment();
        // The first fragment is not put on the back stack, so back returns to it, and the next
        // back finishes the activity.
        activity.show(first, false);
        activity.show(second, true);
        idle();
        assertSame(second, activity.getCurrentFragment());
        // The fragment's view must have the registered container itself as its parent.
        assertSame(activity.findViewById(ViewIds.FRAGMENT_CONTAINER), second.getView().getParent());

        activity.navigateBack();
        idle();
        assertSame(first, activity.getCurrentFragment());
        assertFalse(activity.isFinishing());
        // With nothing left on the back stack, a second back marks the activity as finishing; this
        // is asserted without idling, so it happens inside the call.
        activity.navigateBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmDialogIsAnsweredThroughItsButtons() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        PageFragment page = new PageFragment();
        activity.show(page, false);
        // A one-element array lets the anonymous listener set a flag the test reads later, because
        // captured locals must be effectively final.
        final boolean[] confirmed = {false};
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(StringIds.EXIT_TITLE);
        dialog.setPositiveButton(StringIds.BUTTON_YES, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed[0] = true;
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(StringIds.BUTTON_NO, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The page is the dialog's target and is expected to be current again once the dialog is
        // dismissed.
        dialog.setTargetFragment(page, 0);
        dialog.showDialog(activity.getSupportFragmentManager());
        idle();
        // While the dialog is showing, it counts as the current fragment.
        assertSame(dialog, activity.getCurrentFragment());
        // The button fields are read directly, so they must be filled in by the time the looper
        // has idled after showDialog.
        assertEquals(activity.getString(StringIds.BUTTON_YES), dialog.positiveButton.getText().toString());
        assertEquals(View.VISIBLE, dialog.negativeButton.getVisibility());

        // The click runs the positive listener, which sets the flag and dismisses the dialog; the
        // idle lets the dismissal finish before the current fragment is checked.
        dialog.positiveButton.performClick();
        idle();
        assertTrue(confirmed[0]);
        assertSame(page, activity.getCurrentFragment());
    }
}
