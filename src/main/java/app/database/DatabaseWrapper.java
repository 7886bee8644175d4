/*
 * Gives the rest of the app one place to run queries and changes against the helper's database.
 * Each write gets the writable database, runs one statement and closes the helper in a finally
 * block, so the database is closed even when the statement throws. A query hands its cursor and
 * the helper to QueryCursor, which closes both.
 */
package app.database;

import android.content.ContentValues;

/**
 * Reads and writes the app's database through its open helper; values always go as arguments.
 * The database is closed after each write, and after a query when its cursor is closed.
 */
public class DatabaseWrapper {

    private final DatabaseOpenHelper helper;

    public DatabaseWrapper(DatabaseOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * The caller must close the returned QueryCursor, which also closes the database.
     */
    public QueryCursor query(String table, String[] columns, String selection, String[] selectionArgs,
                             String groupBy, String having, String orderBy) {
        return new QueryCursor(helper, helper.getReadableDatabase()
                .query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    /**
     * @return the new row id
     * @throws android.database.sqlite.SQLiteConstraintException when the row breaks a constraint
     */
    public long insert(String table, ContentValues values) {
        // insertOrThrow lets a constraint failure, such as a repeated PATTERNS_CODES, reach the
        // caller instead of returning -1.
        try {
            return helper.getWritableDatabase().insertOrThrow(table, null, values);
        } finally {
            helper.close();
        }
    }

    /**
     * Returns the rows removed; a null whereClause removes every row.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return helper.getWritableDatabase().delete(table, whereClause, whereArgs);
        } finally {
            helper.close();
        }
    }

    /**
     * @return the number of rows changed
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Zero when no row matches.
        try {
            return helper.getWritableDatabase().update(table, values, whereClause, whereArgs);
        } finally {
            helper.close();
        }
    }
}
