/*
 * Pairs each on/off flag with a label string id; fromValue maps a stored boolean back to a
 * constant, and toString looks the label up through BingoTheme's context on every call.
 */
package preferences;

import app.resources.ids.StringIds;

import bingo.manager.BingoTheme;

/**
 * The two values of an on/off setting, labelled from the theme's current context.
 */
public enum OnOffOption {
    ON(true, StringIds.optionOn),
    OFF(false, StringIds.optionOff);

    private final boolean enabled;
    private final int labelRes;

    private OnOffOption(boolean enabled, int labelRes) {
        this.enabled = enabled;
        this.labelRes = labelRes;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static OnOffOption fromValue(boolean enabled) {
        return enabled ? ON : OFF;
    }

    @Override
    public String toString() {
        // The label is read at each call rather than kept, so it reflects the context's resources
        // at the moment it is shown.
        return BingoTheme.getInstance().getContext().getString(labelRes);
    }
}
