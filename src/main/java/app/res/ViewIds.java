/*
 * Gives CustomToast the ids of its text and icon views inside that layout.
 */
package app.res;

import resources.R;

/**
 * View ids of the toast layout, taken from R.
 */
public abstract class ViewIds {
    public static final int toastText = R.id.toast_text;
    public static final int toastIcon = R.id.toast_icon;
}
