/*
 * Footer bar whose items live in an inner container found at inflate time, not directly in the
 * toolbar. Items are keyed by content description: adding one whose description matches an
 * existing child replaces that child at the same position, and hideItem hides the first match. The
 * container must be resolved before any item call, since every item method reads it.
 */
package com.dranorex.customapp.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import resources.ViewIds;

import theme.BaseTheme;

public class CmFooterToolbar extends LinearLayout {
    private final int padding;
    private LinearLayout container;
    public CmFooterToolbar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        padding=BaseTheme.getInstance().getBaseUnit();
        setPadding(padding,0,padding,0);
    }
    // Replaces an item with the same content description in place, otherwise appends it
    public void putView(View v){
	    int existingIndex=-1;
	    for(int i=0;i<container.getChildCount();i++){
		    // The new view's description must be non-null because equals is called on it; only the
		    // first match is replaced.
		    if(v.getContentDescription().equals(container.getChildAt(i).getContentDescription())){
			    existingIndex=i;
			    break;
		    }
	    }
	    if(existingIndex==-1) container.addView(v);
	    else{
		    container.removeViewAt(existingIndex);
		    container.addView(v,existingIndex);
	    }
    }
    /**
     * Routes plain addView calls into the container and applies the same replace-or-append rule as
     * putView.
     */
    @Override
    public void addView(View v) {
	    int existingIndex=-1;
	    for(int i=0;i<container.getChildCount();i++){
	    	if(v.getContentDescription().equals(container.getChildAt(i).getContentDescription())){
			    existingIndex=i;
			    break;
		    }
	    }
	    if(existingIndex==-1) container.addView(v);
	    else{
		    container.removeViewAt(existingIndex);
		    container.addView(v,existingIndex);
	    }
    }
    public void hide(){
        setVisibility(View.GONE);
    }
	public void hideItem(String contentDescription){
	    for(int i=0;i<container.getChildCount();i++){
		    // Each child's description is turned into a string, so every child needs a non-null
		    // description.
		    if(contentDescription.equals(container.getChildAt(i).getContentDescription().toString())){
			    container.getChildAt(i).setVisibility(View.GONE);
			    break;
		    }
    	}
    }
    public void clearItems(){
        container.removeAllViews();
    }
    public void show(){
        setVisibility(View.VISIBLE);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container=findViewById(ViewIds.footerContainer);
        // Spaces items with a divider as wide as the padding unit, and gives the container half a
        // unit above and below.
        container.setDividerDrawable(BaseTheme.getInstance().createSizedSquare(padding, 0));
        container.setPadding(0,padding/2,0,padding/2);
    }
}
