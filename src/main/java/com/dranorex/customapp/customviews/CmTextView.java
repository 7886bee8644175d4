/*
 * Styles text with the theme's default typeface and title size, plus a shadow that scales with the
 * size. The constructor applies this at once, so later setTextSize or setTypeface calls replace
 * it. setDisplayDimensions can be called again to return to the theme size.
 */
package com.dranorex.customapp.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import resources.ColorRes;

import theme.BaseTheme;

/**
 * Themed text: the theme's default typeface at title size with a soft shadow. Callers may set
 * their own size and typeface afterwards.
 */
public class CmTextView extends AppCompatTextView {
    public CmTextView(Context context) {
        this(context, null);
    }
    public CmTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CmTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // BaseTheme must already exist here, since both the typeface and the size are read from it
        // during construction.
        BaseTheme bt=BaseTheme.getInstance();
        setTypeface(bt.getDefaultTypeface());
        setDisplayDimensions(bt);
    }
    /**
     * Text size in pixels from the theme's title size, with a shadow radius of 10.5% of it and no
     * offset.
     */
    public void setDisplayDimensions(BaseTheme bt){
        // With a 60 px title size, the shadow radius is 6.3 px, centred under the text.
        float size=bt.getTitleSize();
        setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        setShadowLayer(size*0.105f, 0f, 0f,getResources().getColor(ColorRes.shadowColor));
    }
}
