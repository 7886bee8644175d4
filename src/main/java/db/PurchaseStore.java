/*
 * Wraps one SharedPreferences file in a singleton that init creates once from the application
 * context. Each read passes the KeyedValue's own value as the default, so an unwritten key returns
 * that default. Every write is applied asynchronously, as a separate edit per call.
 */
package db;

import android.content.Context;
import android.content.SharedPreferences;

import app.settings.KeyedValue;

/**
 * The app's settings store, kept in its default SharedPreferences. A key that was never written
 * reads as the key's own default value.
 */
public class PurchaseStore {
    private static PurchaseStore instance;

    private final SharedPreferences preferences;

    private PurchaseStore(Context context) {
        // The file name is the package name plus "_preferences", the same file PreferenceManager
        // uses as the app's default.
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Later calls keep the first store.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new PurchaseStore(context.getApplicationContext());
        }
    }

    /**
     * Null until init has run.
     */
    public static PurchaseStore getInstance() {
        return instance;
    }

    public boolean contains(KeyedValue key) {
        return preferences.contains(key.getKey());
    }

    public int getInt(KeyedValue key) {
        // The key's default must be a Number, or this cast throws ClassCastException.
        return preferences.getInt(key.getKey(), ((Number) key.getValue()).intValue());
    }

    public void putInt(KeyedValue key, int value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        preferences.edit().putInt(key.getKey(), value).apply();
    }

    public long getLong(KeyedValue key) {
        return preferences.getLong(key.getKey(), ((Number) key.getValue()).longValue());
    }

    public void putLong(KeyedValue key, long value) {
        preferences.edit().putLong(key.getKey(), value).apply();
    }

    public String getString(KeyedValue key) {
        // String.valueOf turns a null default into the text "null", not a null return.
        return preferences.getString(key.getKey(), String.valueOf(key.getValue()));
    }

    public void putString(KeyedValue key, String value) {
        preferences.edit().putString(key.getKey(), value).apply();
    }

    public boolean getBoolean(KeyedValue key) {
        // A key whose default is null would throw on unboxing here.
        return preferences.getBoolean(key.getKey(), (Boolean) key.getValue());
    }

    public void putBoolean(KeyedValue key, boolean value) {
        preferences.edit().putBoolean(key.getKey(), value).apply();
    }

    /**
     * The key reads as its default again, and contains gives false.
     */
    public void remove(KeyedValue key) {
        preferences.edit().remove(key.getKey()).apply();
    }
}
