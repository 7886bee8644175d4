/*
 * Round image button sized by the theme's oval-button size, with the theme's type-2 tab drawable
 * as background and 15 percent padding on each edge. It always measures as an exact square, and
 * disabling it dims the image to alpha 80 out of 255.
 */
package com.dranorex.customapp.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageButton;

import resources.CustomStyles;

import theme.BaseTheme;

public class CmOvalIButton extends AppCompatImageButton{
    private final int size;
    public CmOvalIButton(Context context) {
        this(context, null);
    }
    public CmOvalIButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CmOvalIButton(Context context, AttributeSet attrs, int defStyle) {
        super(new ContextThemeWrapper(context, CustomStyles.ovalButtonStyle), attrs, defStyle);
        size=BaseTheme.getInstance().getOvalButtonSize();
        // For a size of 60 this is 9 px per side, which leaves a 42 px image area.
        int padding=(int)(size*0.15f);
        setBackgroundDrawable(BaseTheme.getInstance().createTabDrawable(2));
        setPadding(padding,padding,padding,padding);
    }

    /**
     * The parent's specs are ignored.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        final int finalSize= View.MeasureSpec.makeMeasureSpec(size,View.MeasureSpec.EXACTLY);
        super.onMeasure(finalSize, finalSize);
    }
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        final int active=255;
        final int inactive=80;
        setAlpha(enabled?active:inactive);
    }
}
