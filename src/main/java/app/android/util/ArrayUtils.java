/*
 * Static helpers whose only shared state is the hex table and one SecureRandom. They cover device
 * and screen checks, zero padding, comma-separated "?" lists, insertion into a sorted int array,
 * rendering a view to a bitmap, blurred shadows, hex digit conversion and random alphanumeric
 * strings. getDeviceType builds on isTelevision and isTablet, and toggleKeyboard builds on
 * isKeyboardVisible.
 */
package app.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;
import java.security.SecureRandom;

public abstract class ArrayUtils {
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private static SecureRandom random = new SecureRandom();

    /**
     * Starts from the framework's config_showNavigationBar resource, which is skipped when
     * getIdentifier returns 0. The qemu.hw.mainkeys property then overrides it: "1" forces false
     * and "0" forces true. Any other value, or a failed reflective call, keeps the resource
     * result.
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasSoftwareMenu = false;

        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasSoftwareMenu = resources.getBoolean(id);
        }

        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class);

            String info = (String) m.invoke(c, "qemu.hw.mainkeys");
            if ("1".equals(info)) {
                hasSoftwareMenu = false;
            } else if ("0".equals(info)) {
                hasSoftwareMenu = true;
            }
        } catch (Exception ignored) {}

        return hasSoftwareMenu;
    }

    /**
     * Take a 2000-pixel root view: a visible frame bottom of 1400 leaves a 600-pixel gap, above
     * the 300-pixel (15%) threshold, so the keyboard counts as shown. A bottom of 1900 leaves 100
     * pixels, so it does not.
     */
    public static boolean isKeyboardVisible(Activity activity) {
        Rect r = new Rect();
        View view = activity.findViewById(android.R.id.content);
        view.getWindowVisibleDisplayFrame(r);

        int screenHeight = view.getRootView().getHeight();
        int keypadHeight = screenHeight - r.bottom;

        return keypadHeight > screenHeight * 0.15;
    }

    /**
     * Television is checked first, so a TV with a large screen still yields "tv".
     */
    public static String getDeviceType(Activity activity) {
        String deviceType = "mobile";

        if (isTelevision(activity)) {
            deviceType = "tv";
        } else if (isTablet(activity)) {
            deviceType = "tablet";
        }

        return deviceType;
    }

    public static boolean isTablet(Activity activity) {
        int screenLayout = activity.getResources().getConfiguration().screenLayout;
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isTelevision(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION)
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * Calls toggleSoftInput only when the keyboard is judged visible, so this method never opens a
     * hidden keyboard.
     */
    public static void toggleKeyboard(Activity activity) {
        if (isKeyboardVisible(activity)) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }
    }

    /**
     * Counts digits by repeated division; the do-while makes 0 count as one digit. It then
     * prepends zeros up to size, so padLeft(7, 3) gives "007". padLeft(1234, 2) gives "1234",
     * because a negative padding count runs no insertions.
     */
    public static String padLeft(int number, int size) {
        StringBuilder sb = new StringBuilder();
        sb.append(number);

        int charsUsed = 0, tempNumber = number;
        do {
            tempNumber /= 10;
            charsUsed++;
        } while (tempNumber > 0);

        int paddingNeeded = size - charsUsed;
        for (int i = 0; i < paddingNeeded; i++) {
            sb.insert(0, '0');
        }

        return sb.toString();
    }

    /**
     * Prefixes every "?" with a comma and drops the first character, so size 3 gives "?,?,?". With
     * size 0 the builder is empty and substring(1) throws.
     */
    public static String createPlaceholders(int size) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < size; i++) {
            sb.append(",");
            sb.append("?");
        }

        return sb.substring(1);
    }

    /**
     * Expects array sorted ascending and returns a new array one element longer. The value goes
     * before the first element >= it, so inserting 5 into [2, 5, 9] gives [2, 5, 5, 9]. Values
     * above the last element are appended.
     */
    public static int[] insertSorted(int[] array, int newValue) {
        int[] result = new int[array.length + 1];

        if (array.length == 0 || array[array.length - 1] < newValue) {
            System.arraycopy(array, 0, result, 0, array.length);
            result[array.length] = newValue;
        } else {
            // A match is certain before i reaches array.length, because this branch means newValue
            // <= the last element.
            for (int i = 0; i < result.length; i++) {
                if (newValue <= array[i]) {
                    System.arraycopy(array, 0, result, 0, i);
                    result[i] = newValue;
                    System.arraycopy(array, i, result, i + 1, array.length - i);
                    break;
                }
            }
        }

        return result;
    }

    public static Bitmap viewToBitmap(View view, int desiredWidth, int desiredHeight) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(desiredHeight, View.MeasureSpec.EXACTLY);

        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        Bitmap drawingCache = view.getDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(drawingCache);

        view.setDrawingCacheEnabled(false);

        return bitmap;
    }

    /**
     * The blur paint draws the alpha mask as a coloured, blurred shadow, and the original is drawn
     * on top. The canvas takes the blurred bitmap's size and is shifted by its negated offset.
     */
    public static Bitmap createBlurredShadow(Bitmap bitmap, float blurSize, int color) {
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        shadowPaint.setColor(color);
        shadowPaint.setMaskFilter(new BlurMaskFilter(blurSize, BlurMaskFilter.Blur.NORMAL));

        Bitmap mask = bitmap.extractAlpha();
        int[] offset = new int[2];

        Bitmap shadow = bitmap.extractAlpha(shadowPaint, offset);
        Bitmap result = Bitmap.createBitmap(shadow.getWidth(), shadow.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(mask, -offset[0], -offset[1], shadowPaint);
        canvas.drawBitmap(bitmap, -offset[0], -offset[1], null);

        return result;
    }

    /**
     * 11 gives 'B'; values outside 0 to 15 throw ArrayIndexOutOfBoundsException.
     */
    public static char hexDigit(int value) {
        return hexDigits[value];
    }

    /**
     * Handles '0' to '9' and uppercase 'A' to 'F' only; for example, 'C' gives 12.
     */
    public static int hexDigitValue(char digit) {
        return digit < 'A' ? digit - '0' : digit - 'A' + 10;
    }

    public static String randomString(int length) {
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }

        return sb.toString();
    }
}
