/*
 * Holds the single layout resource id the picker inflates, read from R.
 */
package resources;

/**
 * Layouts the custom views inflate into themselves, taken from R.
 */
public abstract class LayoutRes {
    public static final int pickerLayout = R.layout.picker_layout;
}
