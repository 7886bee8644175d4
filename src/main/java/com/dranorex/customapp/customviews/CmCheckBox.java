/*
 * Check box that takes its text size, color, font and glow from the app theme: the text is 0.7 of
 * the base unit in pixels, and a zero-offset shadow with a radius of 0.105 times that size draws a
 * glow around it. For example, a base unit of 40 gives 28 px text and a shadow radius of about 2.9
 * px.
 */
package com.dranorex.customapp.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatCheckBox;

import resources.ColorRes;
import resources.CustomStyles;

import theme.BaseTheme;

import db.FontProvider;

public class CmCheckBox extends AppCompatCheckBox{

    public CmCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CmCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(new ContextThemeWrapper(context, CustomStyles.checkBoxStyle), attrs, defStyle);
        BaseTheme bt=BaseTheme.getInstance();
        float textSize=bt.getBaseUnit()*0.7f;
        setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        setTextColor(getResources().getColor(ColorRes.textColor));
        setTypeface(FontProvider.getInstance().getTypeface("Averia-Gruesa"));
        float shadowRadius=textSize*0.105f;
        setShadowLayer(shadowRadius, 0f, 0f,getResources().getColor(ColorRes.shadowColor));
    }
}
