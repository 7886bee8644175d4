/*
 * Gives CustomToast its icon tint colour id without referring to R directly.
 */
package app.res;

import resources.R;

/**
 * Colours of CustomToast, taken from R.
 */
public abstract class ColorRes {
    public static final int toastIconTint = R.color.toast_icon_tint;
}
