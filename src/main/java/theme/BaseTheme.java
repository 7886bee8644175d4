/*
 * Computes the screen metrics once, at construction, and derives every size from baseSize by fixed
 * fractions; subclasses supply the title size, typefaces and drawables. The only mutable state is
 * the header height the activity reports, which moves getHeaderHeight and getAvailableHeight from
 * an estimate to the measured value. Width and height are captured when the theme is built, so a
 * later rotation does not change them, while isLandscape reads the live configuration.
 */
package theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import app.android.util.ArrayUtils;
import db.FontProvider;

/**
 * Screen metrics and the themed drawables and fonts every custom view uses. The sizes derive from
 * baseSize, the shorter side of the screen in pixels, so the layout scales with the device; the
 * base unit is the small spacing step (a 1080 px side gives 33 px). The subclass made by the app
 * is set as the single instance.
 */
public abstract class BaseTheme {
    /**
     * Protected so that a subclass can assign it; it stays null until one does, and getInstance
     * returns it as it is.
     */
    protected static BaseTheme instance;
    protected final Context context;
    protected final Resources resources;
    protected final FontProvider fontLoader;
    protected final int screenWidth;
    protected final int screenHeight;
    protected final int baseSize;
    /** True on TV, where the views are driven by focus instead of touch. */
    protected final boolean focusEnabled;
    /** With no touch zoom on TV, the fitted card size is the only one. */
    protected final boolean useFitSize;
    /** Measured height of the activity's header, 0 until the header has been laid out. */
    private int headerHeight;

    protected BaseTheme(Activity activity) {
        context = activity.getApplicationContext();
        resources = activity.getResources();
        fontLoader = FontProvider.getInstance();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Taking the smaller side gives the same value in portrait and in landscape: a 1080x2340
        // screen gives 1080 either way.
        baseSize = Math.min(screenWidth, screenHeight);
        focusEnabled = ArrayUtils.isTelevision(activity);
        useFitSize = focusEnabled;
    }

    public static BaseTheme getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public int getBaseSize() {
        return baseSize;
    }

    public int getBaseUnit() {
        // The result is truncated after scaling: a 720 px side gives 720 * 0.0313 = 22.5, so the
        // base unit is 22 px.
        return (int) ((float) baseSize * 0.0313f);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public boolean isTv() {
        return focusEnabled;
    }

    public boolean isLandscape() {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public int getStatusBarHeight() {
        // Looks the dimension up by name among the platform's resources. An id of 0 means no such
        // dimension exists, and the height is then 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * 0 on devices with hardware keys instead of a navigation bar.
     */
    public int getNavigationBarHeight() {
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // Both checks must pass, the platform dimension and a navigation bar being present; if
        // either fails, the result is 0.
        return id > 0 && ArrayUtils.hasNavigationBar(context) ? resources.getDimensionPixelSize(id) : 0;
    }

    public int getButtonSize() {
        // On a 1080 px side this gives 97 px; the oval button is a little smaller, at 88 px.
        return (int) ((float) baseSize * 0.0907f);
    }

    public int getOvalButtonSize() {
        return (int) ((float) baseSize * 0.0815f);
    }

    public int getImageSize() {
        // Uses the same factor as getCheckSize, so images and check marks are the same size: 65 px
        // on a 1080 px side.
        return (int) ((float) baseSize * 0.0611f);
    }

    public int getCheckSize() {
        return (int) ((float) baseSize * 0.0611f);
    }

    public int getMainTitleSize() {
        // One and a half times the subclass's title size, truncated: a title size of 30 gives 45.
        return (int) ((float) getTitleSize() * 1.5f);
    }

    /**
     * The header's measured height once the activity has reported it, before that a button row
     * with a base unit of padding.
     */
    public int getHeaderHeight() {
        // Before the header is measured, a 1080 px side gives 97 + 33 = 130 px. A reported height
        // of 0 or less keeps this estimate.
        return headerHeight > 0 ? headerHeight : getButtonSize() + getBaseUnit();
    }

    public void setHeaderHeight(int height) {
        // Passing 0 brings back the estimate.
        headerHeight = height;
    }

    /**
     * A button row with half a base unit of padding above and below, as the footer toolbar lays
     * it out.
     */
    public int getFooterHeight() {
        // Never measured: always the button size plus one base unit, which is 130 px on a 1080 px
        // side.
        return getButtonSize() + getBaseUnit();
    }

    public int getAvailableWidth() {
        return screenWidth;
    }

    public int getAvailableHeight() {
        // Only the status bar and the header are taken off; the footer and the navigation bar are
        // not. With a 2340 px screen and a 63 px status bar: 2340 - 63 - 130 = 2147 px.
        return screenHeight - getStatusBarHeight() - getHeaderHeight();
    }

    /**
     * The screen width less the toolbars' side padding of one base unit each.
     */
    public int getContentWidth() {
        // A 1080 px wide screen gives 1080 - 2 * 33 = 1014 px.
        return screenWidth - 2 * getBaseUnit();
    }

    public abstract int getTitleSize();

    public abstract Typeface getDefaultTypeface();

    public abstract Typeface getGochiTypeface();

    public abstract Typeface getBalooTypeface();

    public abstract Typeface getAveriaTypeface();

    public abstract Drawable createSizedSquare(int width, int height);

    public abstract Drawable createRoundedGradient();

    public abstract Drawable createTabDrawable(int tab);

    public abstract Drawable createToggleDrawable(int size);

    public abstract Drawable createToggleButton(boolean solid);

    public abstract Drawable createBrownButton();
}
