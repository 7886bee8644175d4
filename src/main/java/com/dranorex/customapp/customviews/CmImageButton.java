/*
 * Square image button whose side comes from the theme's button size and whose background is a
 * theme tab drawable chosen by the iconType XML attribute, which defaults to 2. Disabling it also
 * dims the image.
 */
package com.dranorex.customapp.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageButton;

import resources.CustomStyles;
import resources.StyleableAttrs;

import theme.BaseTheme;

public class CmImageButton extends AppCompatImageButton{
    private final int size;
    public CmImageButton(Context context) {
        this(context, null);
    }
    public CmImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CmImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(new ContextThemeWrapper(context, CustomStyles.imageButtonStyle), attrs, defStyle);
        // Attributes are read with the caller's context, not with the themed wrapper passed to
        // super.
        TypedArray a=context.obtainStyledAttributes(attrs,StyleableAttrs.imageButtonStyleable,defStyle,0);
        int iconType=a.getInt(StyleableAttrs.iconTypeAttr, 2);
        size=BaseTheme.getInstance().getButtonSize();
        // 15 percent padding per edge: a 48 px button gets 7 px insets after truncation.
        int padding=(int)(size*0.15f);
        setBackgroundDrawable(BaseTheme.getInstance().createTabDrawable(iconType));
        setPadding(padding,padding,padding,padding);
        a.recycle();
    }

    /**
     * Forces an exact square of size, whatever the parent's constraints are.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        final int finalSize=View.MeasureSpec.makeMeasureSpec(size,View.MeasureSpec.EXACTLY);
        super.onMeasure(finalSize, finalSize);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        final int active=255;
        final int inactive=80;
        // Image alpha is 255 when enabled and 80, about a third, when disabled.
        setAlpha(enabled?active:inactive);
    }
}
