/*
 * Sells and restores one remove-ads entitlement through whichever store service create builds. The
 * public calls startSetup and queryInventory pass straight to the store's abstract hooks. The
 * service reports its answers to the shared ReceiptHelper, which owns the receipt database and
 * hands each answer on to the InventoryListener. dispose closes that database, so it comes after
 * the last billing call.
 */
package billing;

import android.app.Activity;
import android.util.Log;

import app.billing.AmazonBillingService;
import common.InventoryListener;

/**
 * The remove-ads purchase (one entitlement, productSku) over a store's billing service. Callers
 * use startSetup, queryInventory, purchase and dispose; the answers reach their InventoryListener
 * through helper, which also keeps the receipts.
 */
public abstract class BillingBase {
    private static final String TAG = "BillingBase";
    protected final Activity activity;
    protected final ReceiptHelper helper;
    /**
     * Every instance sells the same single product; no other SKU is handled here.
     */
    protected final String productSku = "remove_ads";
    protected boolean entitled;

    protected BillingBase(Activity activity, InventoryListener listener) {
        this.activity = activity;
        this.helper = new ReceiptHelper(activity, listener);
    }

    public static BillingBase create(Activity activity, InventoryListener listener) {
        // Always builds the Amazon service, whatever device the app runs on; the listener ends up
        // in its ReceiptHelper.
        return new AmazonBillingService(activity, listener);
    }

    /** Connects to the store; onSetupFinished follows. */
    public void startSetup() {
        startBilling();
    }

    /** Asks for the purchases already made; onInventoryResult follows. */
    public void queryInventory() {
        queryPurchaseUpdates();
    }

    public void dispose() {
        // Closes the receipt database opened by the helper; inserts or queries after this are not
        // expected.
        helper.close();
    }

    public abstract void startBilling();

    public abstract void queryPurchaseUpdates();

    /** Buys productSku; onPurchaseResult follows. */
    public abstract void purchase();

    protected void onResponseCode(int responseCode) {
        // Only logs the code; any action on it is left to the subclass.
        Log.d(TAG, "Billing response code: " + responseCode);
    }

    /** The result that follows an error still reaches the listener; nothing more is done here. */
    protected void reportError(String message) {
    }
}
