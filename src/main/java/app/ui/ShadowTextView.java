/*
 * Sets centred gravity and removes font padding at construction. It reads every one-argument text
 * size as pixels and forwards shadows to the platform shadow layer.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Centred tile text whose size is given in pixels and whose shadow is set in one call.
 */
public class ShadowTextView extends AppCompatTextView {

    public ShadowTextView(Context context) {
        // Delegates with null attributes so that both constructors apply the same gravity and
        // padding.
        this(context, null);
    }

    public ShadowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
    }

    /**
     * Pixels, not sp: callers size the text from the tile's own pixel size.
     */
    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextShadow(float radius, float dx, float dy, int color) {
        setShadowLayer(radius, dx, dy, color);
    }
}
