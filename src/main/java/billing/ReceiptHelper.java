/*
 * Relays the billing service's three answers to the InventoryListener and keeps local receipt rows
 * in an SQLite database opened on the given context. The helper owns that database, and
 * BillingBase.dispose closes it through close. insert always targets APP_RECEIPT, while exists and
 * update name their table per call.
 */
package billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import app.database.DatabaseOpenHelper;
import app.database.DatabaseWrapper;
import app.database.QueryCursor;
import common.InventoryListener;

/**
 * Stands between a billing service and its InventoryListener: passes each answer on under the
 * listener's name, and keeps the local copy of the store's receipts in table APP_RECEIPT.
 */
public class ReceiptHelper {
    /**
     * Used by insert only; exists and update take their table from the caller.
     */
    private static final String TABLE = "APP_RECEIPT";
    private final InventoryListener listener;
    private final DatabaseOpenHelper openHelper;
    private final DatabaseWrapper db;

    ReceiptHelper(Context context, InventoryListener listener) {
        this.listener = listener;
        this.openHelper = new DatabaseOpenHelper(context);
        // The wrapper runs every statement here over openHelper, so closing openHelper in close
        // ends all database use.
        this.db = new DatabaseWrapper(openHelper);
    }

    /** The store knows the user: billing is set up. */
    public void onUserDataResult(boolean success) {
        listener.onSetupFinished(success);
    }

    public void onPurchasesRestored(boolean entitled) {
        listener.onInventoryResult(entitled);
    }

    public void onPurchaseResult(boolean entitled) {
        listener.onPurchaseResult(entitled);
    }

    /** A receipt already kept for the same user stays as it is, with its FULFILLED state. */
    public void insert(ContentValues values) {
        try {
            // A duplicate that breaks a unique constraint throws SQLiteConstraintException, which
            // is swallowed so the earlier row wins; other errors still propagate.
            db.insert(TABLE, values);
        } catch (SQLiteConstraintException alreadyKept) {
            // the first copy of this receipt is kept
        }
    }

    public boolean exists(String table, String[] columns, String selection, String[] args) {
        // The last three arguments are passed as null, so only the selection narrows the rows.
        QueryCursor cursor = db.query(table, columns, selection, args, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            // The cursor is closed even if getCount throws, so no cursor is leaked per check.
            cursor.close();
        }
    }

    public boolean update(String table, ContentValues values, String where, String[] args) {
        // True when at least one row changed; a where clause matching nothing gives false, not an
        // error.
        return db.update(table, values, where, args) > 0;
    }

    void close() {
        openHelper.close();
    }
}
