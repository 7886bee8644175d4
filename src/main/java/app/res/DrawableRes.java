/*
 * Gives CustomToast one drawable id per toast type, so callers pick an icon without referring to
 * R.
 */
package app.res;

import resources.R;

/**
 * The CustomToast icons by toast type, taken from R.
 */
public abstract class DrawableRes {
    public static final int errorIcon = R.drawable.ic_toast_error;
    public static final int infoIcon = R.drawable.ic_toast_info;
    public static final int okIcon = R.drawable.ic_toast_ok;
    public static final int questionIcon = R.drawable.ic_toast_question;
}
