package app.database;

import android.content.ContentValues;

/**
 * Reads and writes the app's database through its open helper; values always go as arguments.
 */
public class DatabaseWrapper {

    private final DatabaseOpenHelper helper;

    public DatabaseWrapper(DatabaseOpenHelper helper) {
        this.helper = helper;
    }

    public QueryCursor query(String table, String[] columns, String selection, String[] selectionArgs,
                             String groupBy, String having, String orderBy) {
        return new QueryCursor(helper.getReadableDatabase()
                .query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    /**
     * @return the new row id
     * @throws android.database.sqlite.SQLiteConstraintException when the row breaks a constraint
     */
    public long insert(String table, ContentValues values) {
        return helper.getWritableDatabase().insertOrThrow(table, null, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return helper.getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    /**
     * @return the number of rows changed
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return helper.getWritableDatabase().update(table, values, whereClause, whereArgs);
    }
}
