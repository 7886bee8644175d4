/*
 * Bingo button whose background is a state list of rounded gradient drawables and whose text
 * shadow switches between a fanned and an unfanned color. The constructors only build a plain text
 * view; setTextProperties must be called to apply the label, size, typeface, padding, background
 * and touch listener. Sizes come from the shared theme's base size and base unit. Enabling or
 * disabling, and touching the button, change the shadow color through the same private helper.
 */
package com.dranorex.bingosetcore.customtools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import bingo.manager.BingoTheme;
import app.resources.ids.ColorIds;
import app.resources.ids.StringIds;

public class CmBingoButton extends AppCompatTextView {

    private final BingoTheme theme = BingoTheme.getInstance();

    public CmBingoButton(Context context) {
        this(context, null);
    }

    public CmBingoButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CmBingoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setFannedText(boolean isFanned){

        // The radius follows the current text size, so a 40px text gets a 4.2px shadow.
        float shadowRadius = 0.105F * getTextSize();

        if(isFanned){
            setShadowLayer(shadowRadius,
                    0, 0,
                    getResources().getColor(ColorIds.fannedTextShadow));
        }else{
            setShadowLayer(shadowRadius,
                    0, 0,
                    getResources().getColor(ColorIds.unfannedTextShadow));
        }
    }

    private Drawable createBackgroundDrawable(Resources resources, float btnRadius) {

        // The stroke is 0.63% of the theme base size, truncated to whole pixels: a base of 1000
        // gives 6px, and any base under about 159 gives a zero-width stroke.
        int strokeWidth = (int)(theme.getBaseSize() * 0.0063F); //width for the stroke

        int[] gradBase = new int[]{resources.getColor(ColorIds.bingoButtonTop), resources.getColor(ColorIds.bingoButtonBottom)};
        int[] gradDown = new int[]{resources.getColor(ColorIds.bingoButtonPressedTop), resources.getColor(ColorIds.bingoButtonPressedBottom)};

        GradientDrawable boardBtnBase = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradBase);
        boardBtnBase.setCornerRadius(btnRadius);
        boardBtnBase.setStroke(strokeWidth, resources.getColor(ColorIds.bingoButtonStroke));

        GradientDrawable boardBtnFocus = new GradientDrawable();
        boardBtnFocus.setColor(resources.getColor(ColorIds.buttonFocused));
        boardBtnFocus.setCornerRadius(btnRadius);

        GradientDrawable boardBtnPressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradDown);
        boardBtnPressed.setStroke(strokeWidth, resources.getColor(ColorIds.bingoButtonPressedStroke));
        boardBtnPressed.setCornerRadius(btnRadius);

        // Disabled is a flat grey, so an unavailable BINGO looks off.
        GradientDrawable boardBtnDisabled = new GradientDrawable();
        boardBtnDisabled.setColor(resources.getColor(ColorIds.buttonDisabled));
        boardBtnDisabled.setCornerRadius(btnRadius);

        // A state list uses the first entry that matches, so order matters: disabled beats
        // pressed, pressed beats focused, and the empty state set is the fallback. Moving the
        // empty entry up would hide every entry after it.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_enabled}, boardBtnDisabled);
        drawable.addState(new int[]{android.R.attr.state_pressed}, boardBtnPressed);
        drawable.addState(new int[]{android.R.attr.state_focused}, boardBtnFocus);
        drawable.addState(new int[]{}, boardBtnBase);

        return drawable;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Besides the background swap done by the view state, enabling picks the fanned shadow
        // color and disabling the unfanned one.
        setFannedText(enabled);
    }

    public void setTextProperties(float textSize){

        // Elevation and the first shadow use the passed size rather than getTextSize, because the
        // text size is only set a few lines below. This first shadow uses its own color, which the
        // enable and touch handlers later replace.
        float shadowRadius = 0.105F * textSize;
        int sides = theme.getBaseUnit();

        setElevation(shadowRadius);
        setMaxLines(1);
        setGravity(Gravity.CENTER);
        setText(getResources().getText(StringIds.bingoButtonLabel));
        setTextSize(TypedValue.COMPLEX_UNIT_PX , textSize);
        setTextColor(getResources().getColor(ColorIds.buttonText));

        setShadowLayer(shadowRadius, 0, 0, getResources().getColor(ColorIds.buttonTextShadow));
        setTypeface(theme.getDefaultTypeface());

        // Half the base unit rounds the corners, and a full base unit pads each side horizontally.
        float cornerRadius = theme.getBaseUnit() * 0.5F;

        Drawable drawable = createBackgroundDrawable(getResources(),cornerRadius);

        setBackgroundDrawable(drawable);

        setPadding(sides, 0, sides, 0);
        setFocusable(true);

        // Touch down switches to the unfanned shadow, and up or cancel switches back to the fanned
        // one. Returning false leaves the event unconsumed, so the pressed state and click
        // handling of the view still run.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch(motionEvent.getAction()){

                    case MotionEvent.ACTION_DOWN:
                        setFannedText(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setFannedText(true);
                        break;
                }

                return false;
            }
        });
    }
}
