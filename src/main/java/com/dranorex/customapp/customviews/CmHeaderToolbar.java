/*
 * Header bar that wires up a title, a subtitle, three action rows and a back button from its
 * inflated children, then lets callers set titles and add, hide, show or remove actions.
 * onFinishInflate must have run before any other method, since it resolves all the child views.
 * Actions are found by content description in the left and right rows only, and in each row only
 * the first match is affected. By default the navigation button calls onBackPressed on the hosting
 * context, which must be a BaseActivity; setNavButtonListener replaces that.
 */
package com.dranorex.customapp.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import app.ui.BaseActivity;

import resources.ColorRes;
import resources.ViewIds;

import theme.BaseTheme;

public class CmHeaderToolbar extends RelativeLayout {
    private final int padding;
    private LinearLayout leftActions;
	private LinearLayout rightActions;
	private LinearLayout centerActions;
	private CmTextView titleView;
	private CmTextView subtitleView;
	private AppCompatImageButton navButton;
	private BaseTheme theme;
    public CmHeaderToolbar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
		theme=BaseTheme.getInstance();
		padding=theme.getBaseUnit();
        setPadding(padding,0,padding,0);
    }

	/**
	 * The resource overloads always show the view, while the String overloads hide it for null.
	 */
	public void setSubtitle(int res){
		subtitleView.setText(res);
		subtitleView.setVisibility(VISIBLE);
	}
	public void setTitle(int res){
		titleView.setText(res);
		titleView.setVisibility(VISIBLE);
	}
	/**
	 * A null subtitle is taken out of the layout with GONE.
	 */
	public void setSubtitle(String title){
		subtitleView.setText(title);
		subtitleView.setVisibility(title==null?GONE:VISIBLE);
	}
	/**
	 * A null title uses INVISIBLE, so it keeps its space and the rest of the bar does not shift.
	 */
	public void setTitle(String title){
		titleView.setText(title);
		titleView.setVisibility(title==null?INVISIBLE:VISIBLE);
	}
	public void addCenterView(View v){
		centerActions.addView(v);
	}
	public void addLeftView(View v){
		leftActions.addView(v);
	}
	/**
	 * index is a position among the right actions and must be within 0..child count.
	 */
	public void addRightViewAt(int index,View v){
		rightActions.addView(v,index);
	}
	public void addRightView(View v){
		rightActions.addView(v);
	}
	/**
	 * Each row is searched separately, so a tag present in both rows hides one view in each; every
	 * child must have a content description.
	 */
	public void hideByTag(String tag){
		for(int i=0;i<leftActions.getChildCount();i++){
			if(tag.equals(leftActions.getChildAt(i).getContentDescription().toString())){
				leftActions.getChildAt(i).setVisibility(GONE);
				break;
			}
		}
		for(int i=0;i<rightActions.getChildCount();i++){
			if(tag.equals(rightActions.getChildAt(i).getContentDescription().toString())){
				rightActions.getChildAt(i).setVisibility(GONE);
				break;
			}
		}
	}

	/**
	 * Stops at the first match in each row, so removing during the loop never skips a child.
	 */
	public void removeByTag(String tag){
		for(int i=0;i<leftActions.getChildCount();i++){
			if(tag.equals(leftActions.getChildAt(i).getContentDescription().toString())){
				leftActions.removeViewAt(i);
				break;
			}
		}
		for(int i=0;i<rightActions.getChildCount();i++){
			if(tag.equals(rightActions.getChildAt(i).getContentDescription().toString())){
				rightActions.removeViewAt(i);
				break;
			}
		}
	}
	public void showByTag(String tag){
		for(int i=0;i<leftActions.getChildCount();i++){
			if(tag.equals(leftActions.getChildAt(i).getContentDescription().toString())){
				leftActions.getChildAt(i).setVisibility(VISIBLE);
				break;
			}
		}
		for(int i=0;i<rightActions.getChildCount();i++){
			if(tag.equals(rightActions.getChildAt(i).getContentDescription().toString())){
				rightActions.getChildAt(i).setVisibility(VISIBLE);
				break;
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// With a base unit of 30, the top padding is 10 and horizontal dividers are 15 px wide.
		int topPadding=padding/3;
		theme=BaseTheme.getInstance();
		GradientDrawable hSolid=new GradientDrawable();
		hSolid.setSize(padding/2,0);
		hSolid.setColor(getResources().getColor(ColorRes.dividerColor));
		// Divider for the center row; its width matches the top padding.
		GradientDrawable vSolid=new GradientDrawable();
		vSolid.setSize(topPadding,0);
		vSolid.setColor(getResources().getColor(ColorRes.dividerColor));
		titleView=findViewById(ViewIds.title);
		titleView.setTypeface(theme.getDefaultTypeface());
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,theme.getTitleSize());
		titleView.setPadding(0,topPadding,0,0);
		subtitleView=findViewById(ViewIds.subtitle);
		leftActions=findViewById(ViewIds.leftActions);
		leftActions.setDividerDrawable(hSolid);
		rightActions=findViewById(ViewIds.rightActions);
		rightActions.setDividerDrawable(hSolid);
		centerActions=findViewById(ViewIds.centerActions);
		centerActions.setPadding(0,topPadding,0,0);
		centerActions.setDividerDrawable(vSolid);
		navButton=leftActions.findViewById(ViewIds.navButton);
		navButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				((BaseActivity)getContext()).onBackPressed();
			}
		});
	}
	/**
	 * Main style uses the main title size, the Gochi typeface, the active color and a shadow
	 * offset of 3 percent of the size; for a 60 px title that is an offset of 1.8 px and a radius
	 * of 6.3 px. Regular style uses the title size, the default typeface, the shadow color and no
	 * offset.
	 */
	public void setMainTitle(boolean isMain){
		float size;
		float wide;
		int defaultColor=getResources().getColor(ColorRes.shadowColor);
		int color=defaultColor;
		Typeface tf;
		int topPadding=padding/3;
		if(isMain){
			wide=0.03f;
			color=getResources().getColor(ColorRes.titleActiveColor);
			size=theme.getMainTitleSize();
			tf=theme.getGochiTypeface();
			// With a top padding of 10, this gives 5 px on the sides and bottom and 20 px on top.
			titleView.setPadding(topPadding/2,topPadding*2,topPadding/2,topPadding/2);
		}else{
			wide=0f;
			size=theme.getTitleSize();
			tf=theme.getDefaultTypeface();
			// wide is 0 here, so only the top padding is set.
			titleView.setPadding((int)wide,topPadding,(int)wide,(int)wide);
		}
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
		titleView.setTypeface(tf);
		// shadow offset scales with the text size
		titleView.setShadowLayer(size*0.105f, wide*size, wide*size, color);
	}

	public void setNavButtonListener(View.OnClickListener listener){
		navButton.setOnClickListener(listener);
	}
}
