/*
 * Styles menu and dialog text buttons. Every constructor funnels into the three-argument one,
 * which sets the Averia-Gruesa typeface. Size, colour and shadow stay unset until
 * setTextProperties is called.
 */
package com.dranorex.customapp.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import resources.ColorRes;

import db.FontProvider;

/**
 * Text button of the menus and dialogs. Its text comes from XML or setText; the background is set
 * by the caller, and setTextProperties styles the text to a size.
 */
public class CmTextButton extends AppCompatTextView {
    public CmTextButton(Context context) {
        // Chains to the attribute constructor with no attributes, then to the style constructor
        // with style 0, so all paths share one setup.
        this(context, null);
    }
    public CmTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CmTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // FontProvider.init must have run first, since getInstance is null until then and this
        // call would throw.
        setTypeface(FontProvider.getInstance().getTypeface("Averia-Gruesa"));
    }
    /**
     * Text size in pixels, on one centred line; the shadow radius is 10.5% of it, as on the other
     * themed texts.
     */
    public void setTextProperties(float textSize) {
        setMaxLines(1);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setTextColor(getResources().getColor(ColorRes.textColor));
        // A 40 px text gets a 4.2 px shadow radius with no offset, so the glow scales with the
        // text.
        setShadowLayer(textSize * 0.105f, 0f, 0f, getResources().getColor(ColorRes.shadowColor));
    }
}
