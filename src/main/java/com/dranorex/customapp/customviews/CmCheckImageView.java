/*
 * Fixed-size round badge: a placeholder icon tinted white on a filled, semi-transparent circle,
 * always measured as a square of the theme's check size.
 */
package com.dranorex.customapp.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import resources.DrawableRes;

import theme.BaseTheme;

public class CmCheckImageView extends AppCompatImageView{
    private final int size;
    public CmCheckImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CmCheckImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        size=BaseTheme.getInstance().getCheckSize();
        // Padding is 15 percent of the side on each edge, so a size of 40 gives 6 px insets and a
        // 28 px square for the icon.
        int padding=(int)(size*0.15f);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(Color.parseColor("#D9388E3C"));
        setImageResource(DrawableRes.placeholderImage);
        setBackgroundDrawable(circle);
        setPadding(padding,padding,padding,padding);
        setColorFilter(Color.WHITE);
        // Image alpha on a 0-255 scale, so the icon draws at roughly three quarters opacity.
        setAlpha(190);
    }
    /**
     * Replaces the parent's specs so the measured size never follows the layout params.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        final int finalSize= View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        super.onMeasure(finalSize, finalSize);
    }
}
