/*
 * Turns the horizontal ViewPager into a vertical one. It swaps touch coordinates around each event
 * and moves pages vertically in a page transformer.
 */
package com.dranorex.bingosetcore.playerside.common.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class VerticalViewPager extends ViewPager {
	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	// Swaps the axes so the horizontal paging logic handles vertical swipes
	private MotionEvent rotateEvent(MotionEvent motionEvent) {
		// Scales across the aspect ratio: in a 400 by 800 view, (100, 600) becomes (300, 200), and
		// a second call restores (100, 600).
		int width = getWidth();
		int height = getHeight();
		float x = motionEvent.getY() / (float) height * width;
		float y = motionEvent.getX() / (float) width * height;
		motionEvent.setLocation(x, y);
		return motionEvent;
	}


	private void init() {
		setPageTransformer(true, new FadeSwipeTransformer());
		setOverScrollMode(OVER_SCROLL_NEVER);
	}


	@Override
	public boolean canScrollHorizontally(int direction) {
		// Reports no horizontal scrolling and gives the superclass's horizontal ability to the
		// vertical query, so parents see a vertical scroller.
		return false;
	}


	@Override
	public boolean canScrollVertically(int direction) {
		return super.canScrollHorizontally(direction);
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(rotateEvent(ev));
		// The second rotation restores the event's original coordinates for any later handler.
		rotateEvent(ev);
		return intercepted;
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(rotateEvent(ev));
		rotateEvent(ev);
		return handled;
	}


	private static final class FadeSwipeTransformer implements PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			int pageWidth = page.getWidth();
			int pageHeight = page.getHeight();

			if (position < -1.0f) { // [-Infinity,-1)
				// This page is off-screen.
				page.setAlpha(0f);

			} else if (position <= 1.0f) { // [-1,1]
				page.setAlpha(1.0f);
				// The X shift cancels the pager's horizontal slide, and the Y shift moves the page
				// vertically by the same fraction.
				page.setTranslationX(pageWidth * -position);
				page.setTranslationY(pageHeight * position);

			} else { // (1,+Infinity]
				// This page is off-screen.
				page.setAlpha(0f);
			}
		}
	}

}
