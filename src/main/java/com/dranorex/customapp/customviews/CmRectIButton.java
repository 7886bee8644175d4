/*
 * Square image button whose background is a toggle drawable the theme builds for the button size,
 * so the drawable matches the measured square. Size, padding and the dimming when disabled follow
 * the same rules as the other square image buttons.
 */
package com.dranorex.customapp.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageButton;

import resources.CustomStyles;

import theme.BaseTheme;

public class CmRectIButton extends AppCompatImageButton{
    private final int size;
    public CmRectIButton(Context context) {
        this(context, null);
    }
    public CmRectIButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CmRectIButton(Context context, AttributeSet attrs, int defStyle) {
        super(new ContextThemeWrapper(context, CustomStyles.rectButtonStyle), attrs, defStyle);
        size=BaseTheme.getInstance().getButtonSize();
        int padding=(int)(size*0.15f);
        // The background is built for this exact size, so the theme value read here also sets the
        // measured size below.
        setBackgroundDrawable(BaseTheme.getInstance().createToggleDrawable(size));
        setPadding(padding,padding,padding,padding);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        final int finalSize= View.MeasureSpec.makeMeasureSpec(size,View.MeasureSpec.EXACTLY);
        super.onMeasure(finalSize, finalSize);
    }
    /**
     * super.setEnabled runs first so the state changes before the alpha is applied; 80 of 255 is
     * about 31 percent opacity.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        final int active=255;
        final int inactive=80;
        setAlpha(enabled?active:inactive);
    }
}
