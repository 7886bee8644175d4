/*
 * Answers to restores and purchases both overwrite one stored flag, ADS_WERE_REMOVED. The last
 * answer wins, so a restore that reports false clears an earlier true. Subclasses add
 * onSetupFinished and may extend the other two, but must keep the store write by calling super.
 */
package common;

import android.app.Activity;

import db.PurchaseStore;
import settings.GameSetting;

/**
 * Hears the billing results of the remove-ads purchase (BillingBase). The restore and purchase
 * answers are stored under ADS_WERE_REMOVED, which the next start reads to skip ads.
 */
public abstract class InventoryListener {
    protected final Activity activity;

    public InventoryListener(Activity activity) {
        this.activity = activity;
    }

    /** Billing is ready to be asked (true) or is not available (false). */
    public abstract void onSetupFinished(boolean success);

    /** The restored purchases say whether ads were removed. */
    public void onInventoryResult(boolean adsRemoved) {
        PurchaseStore.getInstance().putBoolean(GameSetting.ADS_WERE_REMOVED, adsRemoved);
    }

    /** A purchase has ended; adsRemoved tells whether the user now owns the removal. */
    public void onPurchaseResult(boolean adsRemoved) {
        PurchaseStore.getInstance().putBoolean(GameSetting.ADS_WERE_REMOVED, adsRemoved);
    }
}
