/*
 * Holds colour resource ids copied from R into static constants, one for each colour the custom
 * views use.
 */
package resources;

/**
 * Colours of the custom views, taken from R.
 */
public abstract class ColorRes {
    public static final int textColor = R.color.text_color;
    public static final int shadowColor = R.color.text_shadow;
    public static final int dividerColor = R.color.divider_color;
    public static final int titleActiveColor = R.color.title_active_color;
    public static final int iconFilter = R.color.icon_filter;
}
