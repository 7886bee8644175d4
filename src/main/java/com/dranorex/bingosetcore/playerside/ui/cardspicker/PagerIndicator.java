/*
 * Shows a row or column of page dots, with one dot drawn using the theme's large dot, and can add
 * a counter text view after them. configure must run before any other method, because it creates
 * the layout params, the dot array and the counter that setActiveDot, setCounterText, highlight
 * and unhighlight use. Each configure call removes all children and rebuilds the dots, then
 * appends the counter when it is enabled. The highlighted flag lets highlight and unhighlight
 * recolor the counter only when the state actually changes, between red and the default counter
 * color.
 */
package com.dranorex.bingosetcore.playerside.ui.cardspicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dranorex.customapp.customviews.CmTextView;

import app.resources.ids.ColorIds;

import bingo.manager.BingoTheme;

public class PagerIndicator extends LinearLayout {
    private final Context context;
    private final Drawable inactiveDot;
    private final Drawable activeDot;
    private CmTextView counter;
    private ImageView[] dots;
	private LayoutParams counterParams;
	private LayoutParams dotParams;
	private boolean counterEnabled=true;
	private boolean highlighted=false;
	private int counterColor;
	private int dotCount;
	/**
	 * Theme size unit, read once at construction, that sets the dot margins and the counter gap in
	 * configure.
	 */
	private final int baseUnit;
    public PagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
		BingoTheme bingoTheme=BingoTheme.getInstance();
		baseUnit=bingoTheme.getBaseUnit();
		activeDot=bingoTheme.createLargeDot();
        inactiveDot=bingoTheme.createSmallDot();
    }
	/**
	 * Resets the highlighted flag and the default color so a rebuilt counter always starts
	 * unhighlighted; counterParams must already be set by configure.
	 */
	private void addCounter(){
		counterColor=getResources().getColor(ColorIds.counterDefault);
		counter=new CmTextView(getContext());
		highlighted=false;
		setCounterText("0/7");
		counter.setLayoutParams(counterParams);
		addView(counter);
	}
	/**
	 * Dots become the only children, so the counter has to be added after this call to appear
	 * after them.
	 */
	private void rebuildDots(){
		removeAllViews();
		for(int i=0;i<dotCount;i++){
			dots[i]=new ImageView(context);
			dots[i].setImageDrawable(inactiveDot);
			addView(dots[i],dotParams);
		}
		// The first dot starts active, matching page 0.
		dots[0].setImageDrawable(activeDot);
	}
	/**
	 * With the counter disabled the text is silently dropped.
	 */
	public void setCounterText(String text){
		if(counterEnabled) counter.setText(text);
	}
	/**
	 * Rebuilds everything each call. With baseUnit 30, dots get 10 px margins and the counter gets
	 * a 15 px left gap.
	 */
	public void configure(int dotCount,boolean counterEnabled){
		final int margin=(baseUnit/3);
		this.dotCount=dotCount;
		this.counterEnabled=counterEnabled;
		dotParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		dotParams.setMargins(margin,margin,margin,margin);
		// Centers each dot across the layout's axis: vertically in a horizontal row, horizontally
		// in a vertical column.
		if(getOrientation()==LinearLayout.HORIZONTAL) dotParams.gravity=Gravity.CENTER_VERTICAL;
		else dotParams.gravity=Gravity.CENTER_HORIZONTAL;
		dots=new ImageView[dotCount];
		rebuildDots();
		if(this.counterEnabled){
			counterParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			counterParams.setMargins((baseUnit/2),0,margin,0);
			counterParams.gravity=Gravity.CENTER_VERTICAL;
			addCounter();
		}
	}
	public void unhighlight(){
		if(counterEnabled&&highlighted){
			highlighted=false;
			counter.setTextColor(counterColor);
		}
	}
	public void highlight(){
		if(counterEnabled&&!highlighted){
			highlighted=true;
			counter.setTextColor(Color.RED);
		}
	}
	/**
	 * Resets every dot to the small drawable before marking pageNumber, so only one dot is large;
	 * pageNumber must be in 0..dotCount-1.
	 */
	public void setActiveDot(int pageNumber){
		for(int i=0;i<dotCount;i++){
			dots[i].setImageDrawable(inactiveDot);
		}
		dots[pageNumber].setImageDrawable(activeDot);
	}
}
