/*
 * Holds one integer resource id, the pattern name maximum length, as a constant.
 */
package app.resources.ids;

import resources.R;

/**
 * Integers of the app, taken from the generated R.
 */
public abstract class IntegerIds {
    public static final int patternNameMaxLength = R.integer.pattern_name_max_length;
}
