/*
 * Checks the remove-ads purchase from the root screen. setUp resets the AdsManager singleton,
 * stores the removed flag as false, initialises ads and starts RootActivity, so each test begins
 * with ads on and the ad-free button showing. A test then taps that button, with PurchasingService
 * told whether the SKU counts as paid. It then compares the ads state, the banner, the button and
 * the stored flag.
 */
package com.dranorex.bingosetcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.device.iap.PurchasingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.ads.AdsManager;
import app.resources.ids.ViewIds;
import db.PurchaseStore;
import settings.GameSetting;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
    private static final String SKU = "remove_ads";
    private RootActivity root;

    @Before
    public void setUp() throws Exception {
        // The singleton field is cleared by reflection so that the manager the test reads is not
        // one left by an earlier test in the same process.
        Field instance = AdsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        PurchaseStore.init(app);
        // Stored before AdsManager.init, so the manager starts from a not-yet-removed state.
        PurchaseStore.getInstance().putBoolean(GameSetting.ADS_WERE_REMOVED, false);
        AdsManager.init(app);
        AdsManager.getInstance().initialize(app);
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        // Set back to unpaid so that the paid state of one test does not carry into the next.
        PurchasingService.setPurchase(SKU, false);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the button by its content description. A null result means the screen no longer shows
     * it, which paidPurchaseTurnsAdsOff relies on.
     */
    private View adFreeButton() {
        ArrayList<View> found = new ArrayList<>();
        root.getWindow().getDecorView().findViewsWithText(found, "btnADFree", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void unpaidPurchaseChangesNothing() {
        // The SKU is never marked paid in this test, so the purchase flow ends without a purchase.
        adFreeButton().performClick();
        idle();

        assertTrue(AdsManager.getInstance().isEnabled());
        assertTrue(adFreeButton() != null);
        assertFalse(PurchaseStore.getInstance().getBoolean(GameSetting.ADS_WERE_REMOVED));
    }

    @Test
    public void paidPurchaseTurnsAdsOff() {
        ViewGroup banner = root.findViewById(ViewIds.BANNER_CONTAINER);
        // The banner must hold a child first; otherwise the later checks that it is emptied and
        // hidden would prove nothing.
        assertTrue(banner.getChildCount() > 0);
        PurchasingService.setPurchase(SKU, true);
        adFreeButton().performClick();
        idle();

        assertFalse(AdsManager.getInstance().isEnabled());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
        assertEquals(null, adFreeButton());
        assertTrue(PurchaseStore.getInstance().getBoolean(GameSetting.ADS_WERE_REMOVED));
    }
}
