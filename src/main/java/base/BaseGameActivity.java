/*
 * Base activity for the game's screens: it runs the shared initialiser before restored fragments
 * are rebuilt, keeps track of the fragment in one container, and passes permission results and
 * dialogs on. currentFragment is set on every add or replace, recovered by tag after a recreation
 * and updated on every back stack change. One layout listener serves both the container and the
 * header, storing the header's height in the theme and telling the current fragment about later
 * resizes. Dialogs asked for while the screen is not resumed wait in pendingDialogs until
 * onPostResume.
 */
package base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.dranorex.customapp.customviews.CmFooterToolbar;
import com.dranorex.customapp.customviews.CmHeaderToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ads.AdsManager;
import app.ui.BaseActivity;
import bingo.manager.BingoTheme;
import bingo.manager.GameManager;
import dalrovel.DalroVelInitializer;
import db.PurchaseStore;
import ui.BaseFragment;

/**
 * Base of the game's screens. It (re)initialises the shared managers, hosts the fragments in one
 * container with a back stack, holds the header and footer toolbars, and hands permission results
 * and pending dialogs on.
 */
public class BaseGameActivity extends BaseActivity {
    private static final String CURRENT_FRAGMENT_TAG = "current_fragment_tag";

    /**
     * The fragment in the container: the one last shown, or after a recreation the restored one.
     */
    protected Fragment currentFragment;
    /**
     * The container's view id, 0 until setFragmentContainer; fragments must not be added or shown
     * before it is set.
     */
    private int fragmentContainer;
    private CmHeaderToolbar headerToolbar;
    private CmFooterToolbar footerToolbar;
    private PermissionsListener permissionsListener;
    /**
     * Dialogs requested while the activity was not resumed, shown in request order once it
     * resumes.
     */
    private final List<DialogCallback> pendingDialogs = new ArrayList<>();

    public interface PermissionsListener {
        void onResult(Map<String, Boolean> result);
    }

    public interface DialogCallback {
        void onShow();
    }

    /**
     * Tells the current fragment when a watched view changes size after its first layout.
     */
    private final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int height = bottom - top;
            int oldHeight = oldBottom - oldTop;
            // Any watched view other than the container is taken as the header, whose new height
            // goes to the theme on every layout.
            if (v.getId() != fragmentContainer) {
                getBingoTheme().setHeaderHeight(height);
            }
            boolean resized = height != oldHeight || right - left != oldRight - oldLeft;
            // A zero old width marks the first layout, which is skipped: a header laid out from
            // nothing to 120 pixels high only stores its height and does not call onLayoutChanged.
            if (resized && oldRight - oldLeft > 0 && currentFragment instanceof BaseFragment) {
                // Posted, because the fragment may change layout params, which must not happen
                // inside a layout pass.
                final BaseFragment fragment = (BaseFragment) currentFragment;
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.onLayoutChanged();
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super, because restored fragments use the managers while they are recreated.
        DalroVelInitializer.initialize(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved tag is the fragment's class name, as set by addFragment and showFragment.
            currentFragment = getSupportFragmentManager().findFragmentByTag(
                    savedInstanceState.getString(CURRENT_FRAGMENT_TAG));
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // After a pop, or any other back stack change, the container's fragment again
                // becomes the current one.
                currentFragment = getSupportFragmentManager().findFragmentById(fragmentContainer);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentFragment != null) {
            outState.putString(CURRENT_FRAGMENT_TAG, currentFragment.getTag());
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The list is copied and cleared before any onShow runs, so a dialog that calls postDialog
        // while being shown is not added to the list being walked.
        List<DialogCallback> dialogs = new ArrayList<>(pendingDialogs);
        pendingDialogs.clear();
        for (DialogCallback dialog : dialogs) {
            dialog.onShow();
        }
    }

    public GameManager getGameManager() {
        return GameManager.getInstance();
    }

    public PurchaseStore getSettingsStore() {
        return PurchaseStore.getInstance();
    }

    public BingoTheme getBingoTheme() {
        return BingoTheme.getInstance();
    }

    /**
     * The cast receiver runs on a TV, so a TV does not cast the board itself.
     */
    public boolean isFlingDisabled() {
        return getBingoTheme().isTv();
    }

    public void setFragmentContainer(int viewId) {
        fragmentContainer = viewId;
        // Resizes of the container reach the current fragment through the shared listener.
        findViewById(viewId).addOnLayoutChangeListener(layoutListener);
    }

    /**
     * The header's measured height becomes the theme's header height.
     */
    public void setHeaderLayout(int viewId) {
        findViewById(viewId).addOnLayoutChangeListener(layoutListener);
    }

    public void setHeaderToolbar(CmHeaderToolbar toolbar) {
        headerToolbar = toolbar;
    }

    public CmHeaderToolbar getHeaderToolbar() {
        return headerToolbar;
    }

    public void setFooterToolbar(CmFooterToolbar toolbar) {
        footerToolbar = toolbar;
    }

    public CmFooterToolbar getFooterToolbar() {
        return footerToolbar;
    }

    /**
     * Adds the fragment on top of the container's content.
     */
    public void addFragment(BaseFragment fragment, boolean addToBackStack) {
        // The class name becomes the tag, so two fragments of the same class share a tag and a
        // restore finds only one of them.
        commit(getSupportFragmentManager().beginTransaction()
                .add(fragmentContainer, fragment, fragment.getClass().getName()), addToBackStack);
        // Set at once although commit runs the transaction later, so it names the new fragment
        // before the fragment is attached.
        currentFragment = fragment;
    }

    protected void showFragment(BaseFragment fragment) {
        showFragment(fragment, true);
    }

    /**
     * Replaces the container's content; with addToBackStack, back returns to the previous one.
     */
    protected void showFragment(BaseFragment fragment, boolean addToBackStack) {
        commit(getSupportFragmentManager().beginTransaction()
                .replace(fragmentContainer, fragment, fragment.getClass().getName()), addToBackStack);
        currentFragment = fragment;
    }

    private void commit(FragmentTransaction transaction, boolean addToBackStack) {
        if (addToBackStack) {
            // Entries have no name; navigateBack only pops them one at a time.
            transaction.addToBackStack(null);
        }
        // A plain commit throws if the state has already been saved, so fragments must be shown
        // only while the activity is active.
        transaction.commit();
    }

    /**
     * The fragment on top, which is the shown dialog while one is open, else the container's
     * fragment.
     */
    public Fragment getCurrentFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Walks from the last fragment back, skipping hidden or leaving ones; with none left, such
        // as an empty list, it falls back to currentFragment.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment.isAdded() && !fragment.isHidden() && !fragment.isRemoving()) {
                return fragment;
            }
        }
        return currentFragment;
    }

    /**
     * The topmost added fragment of the class, or null.
     */
    public Fragment findFragmentByClass(Class<?> cls) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            // isInstance also matches subclasses of cls.
            if (cls.isInstance(fragments.get(i))) {
                return fragments.get(i);
            }
        }
        return null;
    }

    /**
     * Returns to the previous fragment, or leaves the screen when there is none.
     */
    public void navigateBack() {
        // Entries exist only for fragments shown or added with addToBackStack; with none, the
        // activity finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Shows an interstitial if one is due; the listener hears when it is shown and closed, or
     * onInterstitialNotShown at once when none is shown.
     */
    public void showInterstitialAd(AdsManager.InterstitialListener listener) {
        getAdsManager().setInterstitialListener(listener);
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The listener gets the results of permission requests made for this activity.
     */
    public void setPermissionsListener(PermissionsListener listener) {
        permissionsListener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionsListener != null) {
            Map<String, Boolean> result = new HashMap<>();
            // Permissions and results are paired by index up to the shorter array, so a cancelled
            // request with empty arrays gives the listener an empty map.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            // The listener hears every request code, not only its own requests.
            permissionsListener.onResult(result);
        }
    }

    /**
     * Shows the dialog now when the screen is in front, otherwise once it resumes, since a dialog
     * fragment can't be shown after the state is saved.
     */
    public void postDialog(final DialogCallback dialog) {
        // Callers may post from any thread; the lifecycle state is read on the UI thread, where
        // the pending list is also used.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    dialog.onShow();
                } else {
                    pendingDialogs.add(dialog);
                }
            }
        });
    }
}
