/*
 * Loads each font from assets once and caches it by name. The cache lives in a process-wide
 * singleton, which init creates on first call and leaves untouched on later calls.
 */
package db;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the app's fonts from assets/fonts/NAME.ttf, each once. getInstance returns null until init
 * has run.
 */
public class FontProvider {
    private static FontProvider instance;
    private final Context context;
    private final Map<String, Typeface> typefaces = new HashMap<>();

    private FontProvider(Context context) {
        // The application context is kept so the cached provider does not hold an Activity alive.
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new FontProvider(context);
        }
    }

    public static FontProvider getInstance() {
        return instance;
    }

    /**
     * Synchronized so two threads asking for the same name neither both load it nor race on the
     * HashMap.
     */
    public synchronized Typeface getTypeface(String name) {
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            // A missing or bad asset is not caught here; the failure reaches the caller and
            // nothing is cached.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
