/*
 * Header text view whose style comes from wrapping the context in a theme style before the view is
 * built, and whose typeface is a named font fetched from the shared font provider. Callers can set
 * the text size from a base size and measure the height the text needs within the theme's content
 * width.
 */
package com.dranorex.bingosetcore.customtools;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatTextView;

import db.FontProvider;
import bingo.manager.BingoTheme;
import app.resources.ids.StyleIds;

public class CmB90HeaderText extends AppCompatTextView {

    public CmB90HeaderText(Context context) {
        this(context, null);
    }

    public CmB90HeaderText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CmB90HeaderText(Context context, AttributeSet attrs, int defStyle) {

        super(new ContextThemeWrapper(context, StyleIds.b90HeaderStyle), attrs, defStyle);

        Typeface fontText = FontProvider.getInstance().getTypeface("Baloo-Regular");
        setTypeface(fontText);
    }

    public int getTextViewHeight(){

        BingoTheme theme = BingoTheme.getInstance();
        int width = View.MeasureSpec.makeMeasureSpec(theme.getContentWidth(), View.MeasureSpec.AT_MOST);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The content width is an AT_MOST bound and the height is unbounded, so wrapped text adds
        // lines and the measured height grows; this works before the view has been laid out.
        measure(width, height);

        return getMeasuredHeight();

    }

    public void setBaseSize(int size){
        // Text is 40% of the base size in pixels, so a base of 100 gives a 40px font.
        float fontSize =  size * .4F;
        setTextSize(TypedValue.COMPLEX_UNIT_PX , fontSize);
    }
}
