/*
 * Gives the ids of the eight PlayerColor shade arrays. Each value is an array resource id, not the
 * array itself, and must be read through the app's Resources before use.
 */
package app.resources.ids;

import resources.R;

/**
 * The PlayerColor shade arrays, each taken from the generated R; ColorResolver reads 11 entries.
 */
public abstract class ArrayIds {
    public static final int red_shades = R.array.red_shades;
    public static final int blue_shades = R.array.blue_shades;
    public static final int purple_shades = R.array.purple_shades;
    public static final int light_blue_shades = R.array.light_blue_shades;
    public static final int green_shades = R.array.green_shades;
    public static final int amber_shades = R.array.amber_shades;
    public static final int orange_shades = R.array.orange_shades;
    public static final int deep_orange_shades = R.array.deep_orange_shades;
}
