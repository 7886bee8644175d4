/*
 * Creates and upgrades the app's SQLite file. onCreate builds both tables, inserts the first
 * patterns and then runs onUpgrade from version 1, so a new install and an upgraded one end with
 * the same seeded rows. Each seeded row goes through addPattern with the same flags.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: the winning patterns (BINGO_CARD_PATTERN) and the local copy of store
 * receipts (APP_RECEIPT). A new database is seeded with the built-in patterns, whose names are the
 * "S:" keys the pattern list translates.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String NAME = "bingoset.db";
    /**
     * Each raise needs a matching branch in onUpgrade, as onCreate replays the upgrades up to this
     * number.
     */
    private static final int VERSION = 2;

    public DatabaseOpenHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A code is stored once; the pattern designer's insert relies on the constraint.
        db.execSQL("CREATE TABLE BINGO_CARD_PATTERN (_id INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT NOT NULL, "
                + "PATTERNS_CODES TEXT NOT NULL UNIQUE, PRESELECTED INTEGER NOT NULL DEFAULT 0, "
                + "BINGO_TYPE TEXT NOT NULL, STATIC TEXT NOT NULL DEFAULT '0')");
        db.execSQL("CREATE TABLE APP_RECEIPT (RECEIPT_ID TEXT NOT NULL, USER_ID TEXT NOT NULL, SKU TEXT, "
                + "PURCHASE_DATE INTEGER, CANCEL_DATE INTEGER, FULFILLED INTEGER NOT NULL DEFAULT 0, "
                + "UNIQUE (RECEIPT_ID, USER_ID))");

        // FULL_HOUSE appears for both ball types; NAME is not unique, only the codes are.
        addPattern(db, "S:FULL_HOUSE", "16777215M", "BINGO_75");
        addPattern(db, "S:ANY_LINE", "31,992,31744", "BINGO_90");
        addPattern(db, "S:ANY_TWO_LINES", "1023,32736,31775", "BINGO_90");
        // 32767 sets all 15 bits of a 90-ball ticket, just as 16777215 sets the 24 bits of a
        // 75-ball card.
        addPattern(db, "S:FULL_HOUSE", "32767", "BINGO_90");
        // Runs the version-2 seeding here too, so a new database gets the rows an upgraded one
        // gets.
        onUpgrade(db, 1, VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 2 seeds the 75-ball lines. A cell's bit is 5 * column + row, one less after the
        // free centre, which has no bit: a line through it carries a trailing "M".
        if (oldVersion < 2) {
            // Row 0 takes cells 0, 5, 10, 15 and 20; past the centre, cell 12, they drop by one,
            // giving bits 0, 5, 10, 14 and 19, which sum to 541729.
            String rows = "541729,1083458,2162820M,4329736,8659472";
            // Column 2 covers cells 10 to 14; cell 12 has no bit, so bits 10 to 13 give 15360,
            // marked M.
            String columns = "31,992,15360M,507904,16252928";
            String diagonals = "8519745M,557328M";
            // ANY_LINE joins all twelve masks, five rows, five columns and two diagonals, in one
            // row.
            addPattern(db, "S:ANY_LINE", rows + "," + columns + "," + diagonals, "BINGO_75");
            addPattern(db, "S:ANY_HORIZONTAL", rows, "BINGO_75");
            addPattern(db, "S:ANY_VERTICAL", columns, "BINGO_75");
            addPattern(db, "S:ANY_DIAGONAL", diagonals, "BINGO_75");
        }
    }

    /**
     * insert, unlike insertOrThrow, returns -1 instead of throwing when PATTERNS_CODES is already
     * present, so a repeated seed is skipped. PRESELECTED 1 and STATIC 1 are set on every seeded
     * row.
     */
    private void addPattern(SQLiteDatabase db, String name, String codes, String bingoType) {
        ContentValues values = new ContentValues();
        values.put("NAME", name);
        values.put("PATTERNS_CODES", codes);
        values.put("PRESELECTED", 1);
        values.put("BINGO_TYPE", bingoType);
        values.put("STATIC", "1");
        db.insert("BINGO_CARD_PATTERN", null, values);
    }
}
