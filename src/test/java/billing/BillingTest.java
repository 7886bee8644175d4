/*
 * Checks under Robolectric how billing starts, in the same order the splash screen uses. Billing
 * is created with an inventory listener, setup is started, and the inventory is queried once setup
 * reports back. The listener records each callback in answers, so the order setup-then-inventory
 * is asserted as a single string. Each test starts with the ads-removed setting false, and
 * afterwards the purchase for the started billing's SKU is cleared so it does not carry into the
 * next test.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import common.InventoryListener;
import db.PurchaseStore;
import settings.GameSetting;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final List<String> answers = new ArrayList<>();
    private Activity activity;
    private BillingBase billing;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PurchaseStore.init(activity);
        PurchaseStore.getInstance().putBoolean(GameSetting.ADS_WERE_REMOVED, false);
    }

    @After
    public void tearDown() {
        // Each test must assign billing, because its product SKU is read here to clear the
        // purchase flag on PurchasingService.
        PurchasingService.setPurchase(billing.productSku, false);
    }

    /** Starts billing as the splash screen does: set up, then restore the purchases. */
    private BillingBase start() {
        // The array lets the listener reach the billing object that create returns, since that
        // object does not exist yet when the listener is built.
        final BillingBase[] started = new BillingBase[1];
        started[0] = BillingBase.create(activity, new InventoryListener(activity) {
            @Override
            public void onSetupFinished(boolean success) {
                answers.add("setup " + success);
                // The inventory is queried only from the setup callback, so its answer always
                // comes after the setup answer.
                started[0].queryInventory();
            }

            @Override
            public void onInventoryResult(boolean adsRemoved) {
                // The super call keeps the listener's own handling of the result, which the second
                // test sees as the stored ads-removed flag.
                super.onInventoryResult(adsRemoved);
                answers.add("inventory " + adsRemoved);
            }
        });
        started[0].startSetup();
        // Idling runs the queued callbacks, so both answers are recorded before start returns.
        shadowOf(Looper.getMainLooper()).idle();
        return started[0];
    }

    @Test
    public void licenceCheckAtBillingStartIsRefusedAndLogged() {
        billing = start();

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("a")) {
            // Scans every log line under tag a for a licence response containing NOT_LICENSED;
            // even so, setup still reports true and the inventory reports false.
            logged |= item.msg.startsWith("LicenseResponse:") && item.msg.contains("NOT_LICENSED");
        }
        assertTrue(logged);
        assertEquals("[setup true, inventory false]", answers.toString());
    }

    @Test
    public void purchaseMadeBeforeIsRestoredAtStart() {
        // A remove_ads purchase recorded before start must come back as adsRemoved true and be
        // written to the purchase store.
        PurchasingService.setPurchase("remove_ads", true);
        billing = start();

        assertEquals("[setup true, inventory true]", answers.toString());
        assertTrue(PurchaseStore.getInstance().getBoolean(GameSetting.ADS_WERE_REMOVED));
    }
}
