/*
 * Gives CustomToast its layout id without referring to R directly.
 */
package app.res;

import resources.R;

/**
 * Layouts of CustomToast, taken from R.
 */
public abstract class LayoutRes {
    public static final int toast = R.layout.toast;
}
