/*
 * Dialog text view styled from the app theme: a themed context wrapper supplies the base style,
 * then the font and a title-sized text with a matching glow are applied in code.
 */
package com.dranorex.customapp.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatTextView;

import resources.ColorRes;
import resources.CustomStyles;

import theme.BaseTheme;

import db.FontProvider;

public class CmDialogTextView extends AppCompatTextView {
    public CmDialogTextView(Context context) {
        this(context, null);
    }
    public CmDialogTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CmDialogTextView(Context context, AttributeSet attrs, int defStyle) {
        super(new ContextThemeWrapper(context, CustomStyles.dialogTextStyle), attrs, defStyle);
        setTypeface(FontProvider.getInstance().getTypeface("Averia-Gruesa"));
        BaseTheme bt=BaseTheme.getInstance();
        setDisplayDimensions(bt);
    }
    /**
     * Text size is the theme's title size in pixels, and the zero-offset shadow radius is 0.105 of
     * it, so a 30 px title gets a radius of about 3.2 px.
     */
    private void setDisplayDimensions(BaseTheme bt){
        float size=bt.getTitleSize();
        setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        float shadowRadius=size*0.105f;
        setShadowLayer(shadowRadius, 0f, 0f,getResources().getColor(ColorRes.shadowColor));
    }
}
