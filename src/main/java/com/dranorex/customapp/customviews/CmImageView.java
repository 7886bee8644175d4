/*
 * Image view that always measures as a square of the theme's image size and tints its drawable
 * with the icon filter color from resources, whatever the layout params ask for.
 */
package com.dranorex.customapp.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import resources.ColorRes;

import theme.BaseTheme;

public class CmImageView extends AppCompatImageView {
    private final int size;
    public CmImageView(Context context) {
        this(context, null);
    }
    public CmImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CmImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        size=BaseTheme.getInstance().getImageSize();
        // The color filter tints the drawable, not the background.
        setColorFilter(getResources().getColor(ColorRes.iconFilter));
    }
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        final int finalSize= View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        super.onMeasure(finalSize, finalSize);
    }
}
