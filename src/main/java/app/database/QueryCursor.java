/*
 * Wraps a cursor together with the helper it came from, so closing the result also closes the
 * database. Columns are looked up by name on every read, and reads apply to the row reached by the
 * last moveToNext.
 */
package app.database;

import android.database.Cursor;

/**
 * A query result whose columns are read by name.
 */
public class QueryCursor {

    private final DatabaseOpenHelper helper;
    private final Cursor cursor;

    /**
     * Package-private, so only code in app.database can build one.
     */
    QueryCursor(DatabaseOpenHelper helper, Cursor cursor) {
        this.helper = helper;
        this.cursor = cursor;
    }

    /**
     * The cursor starts before the first row, so the first call moves to row one; false once no
     * rows remain.
     */
    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    public int getCount() {
        return cursor.getCount();
    }

    public long getLong(String column) {
        // An unknown column name throws IllegalArgumentException.
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    public int getInt(String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public String getString(String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /** Closes the cursor and its database. */
    public void close() {
        cursor.close();
        helper.close();
    }
}
