// Stand-in for the Firebase Analytics connector (not served by Maven Central): its checks of
// origins, event names and parameters (b_2, as the app names it), after the documented limits:
// names and parameter keys of 1 to 40 letters, digits or underscores, starting with a letter and
// without the reserved prefixes firebase_, google_ and ga_; at most 25 parameters; text values of
// at most 100 characters.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

public final class b_2 {
    private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};

    private b_2() {
    }

    /** A usable origin: not null and not empty. */
    public static boolean f(String origin) {
        return origin != null && !origin.isEmpty();
    }

    /** A valid event name and parameter keys. */
    public static boolean d(String name, Bundle params) {
        if (!isValidName(name) || params.size() > 25) {
            return false;
        }
        for (String key : params.keySet()) {
            if (!isValidName(key)) {
                return false;
            }
        }
        return true;
    }

    /** Parameter values within their limits. */
    public static boolean c(String origin, String name, Bundle params) {
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof String && ((String) value).length() > 100) {
                return false;
            }
        }
        return true;
    }

    /** Records the origin among the event's parameters, under "_o". */
    public static void b(String origin, String name, Bundle params) {
        params.putString("_o", origin);
    }

    private static boolean isValidName(String name) {
        if (name == null || name.isEmpty() || name.length() > 40 || !Character.isLetter(name.charAt(0))) {
            return false;
        }
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return false;
            }
        }
        return true;
    }
}
