/*
 * A text view that takes the shared theme when it is built. It can measure its own height at the
 * theme's content width and set its pixel text size from a base size.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import theme.BaseTheme;

public class ScaledTextView extends AppCompatTextView {

    private BaseTheme theme;

    public ScaledTextView(Context context) {
        this(context, null);
    }

    public ScaledTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaledTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.theme = BaseTheme.getInstance();
    }

    /**
     * Wrapped lines count toward the height because the width is capped and the height is
     * unspecified; this call also replaces the view's stored measured size.
     */
    public int getTextViewHeight() {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(theme.getContentWidth(), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(widthSpec, heightSpec);
        return getMeasuredHeight();
    }

    public void setBaseSize(final int baseSize) {
        // A baseSize of 40 gives a 12 px text size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * 0.3f);
    }

}
