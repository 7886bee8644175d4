package com.dranorex.bingosetcore.hostside.hostboard.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bingo.manager.BingoTheme;

public class LastBingoBallsView extends ViewGroup {
	// Layout configuration
	private int padding, spacing, ballSize, visibleBalls;

	// A small cache for child bounds
	private Rect childRect;
	private Rect outRect;
	private PendingAction pendingAction;

	public LastBingoBallsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		childRect = new Rect();
		outRect = new Rect();
		pendingAction = PendingAction.NONE;
	}

	private void animateShift(long duration) {
		ObjectAnimator animator;
		AnimatorSet animation;

		// Shift first elements one slot
		for (int idx = getChildCount()-1 ; idx >= 1 ; --idx) {
			// Apply a translation to each ball, except for the first one
			animator = ObjectAnimator.ofFloat(getChildAt(idx), "translationX",
					ballSize*idx + spacing*(idx-1) + padding);
			animator.setDuration(duration);

			// Track index
			final int index = idx;
			final View ball = getChildAt(idx);
			animation = new AnimatorSet();
			animation.play(animator);
			animation.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// A child whose index was visibleBalls+1 or more when the animation started
					// is removed when its shift ends, by reference, as later adds move it on.
					if (index >= (visibleBalls+1)) {
						removeView(ball);
					}
				}
			});
			animation.start();
		}

		// Ends any pending disappear transitions at once.
		this.clearDisappearingChildren();
	}

	public void addBallAt(ImageView v, int index) {
		// ADD makes the next onLayout place all children, and onLayout resets it, so each add is
		// laid out once.
		pendingAction = PendingAction.ADD;
		super.addView(v, index);

		// Animate the balls into their new slots
		if (getChildCount() > 0) {
			// Inserted balls slide over 700 ms, while addBall below shifts them with zero
			// duration.
			animateShift(700);
		}
	}

	public void addBall(ImageView v) {
		pendingAction = PendingAction.ADD;
		super.addView(v);

		// Move the balls into their new slots at once
		if (getChildCount() > 0) {
			animateShift(0);
		}
	}

	public void removeFirstBall() {
		if (getChildCount() > 0) {
			// Remove from hierarchy
			this.removeViewAt(0);

			// Shrink the remaining balls
			for (int i = getChildCount()-1 ; i >= 0 ; --i) {
				// Removed by reference: indexes shift as the other shrunk balls go.
				final View ball = getChildAt(i);
				ball.animate().scaleX(0).scaleY(0).
						setDuration(700).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						removeView(ball);
					}
				});
			}
		}

		// Clean up
		this.clearDisappearingChildren();
	}

	public int getSpacing() { return this.spacing; }

	public int getVisibleBalls() { return visibleBalls; }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left, top, width, bottom, count;
		boolean isAdd;
		View child;

		count = getChildCount();
		top = padding;
		bottom = b-t - top;
		width = ballSize;
		left = getPaddingLeft() - width;
		// Children are placed only when an action is pending; otherwise they keep their last
		// bounds.
		isAdd = pendingAction.equals(PendingAction.ADD);

		// The ball was added to the end of the list
		if (isAdd) {
			pendingAction = PendingAction.NONE;

			int index;
			for (int i = 0 ; i < count ; i++) {
				child = getChildAt(i);
				index = i - 1;
				// The first two children restart at paddingLeft - width. For later ones the left
				// expression cancels the advance of left, so every child lands at paddingLeft -
				// width, one ball left of the padding. Visible slots come only from translationX
				// in animateShift, which leaves child 0 untouched.
				if (i < 2) {
					index = 0;
					left = getPaddingLeft() - width;
				}

				// Target bounds
				childRect.left = left + spacing*index - (width + spacing) * index;
				childRect.right = left += width;
				childRect.top = top;
				childRect.bottom = bottom;

				// Center view on target slot
				Gravity.apply(Gravity.START, width, width, childRect, outRect);
				child.layout(outRect.left, outRect.top, outRect.right, outRect.bottom);
			}
		} else if (pendingAction.equals(PendingAction.RELOCATE)) {
			pendingAction = PendingAction.NONE;

			// Relocate all the cells following a layout change
			for (int i = 0 ; i < count ; i++) {
				child = getChildAt(i);

				// Target bounds
				childRect.left = left + spacing*i;
				childRect.right = left += width;
				childRect.top = top;
				childRect.bottom = bottom;

				// Center view on target slot
				Gravity.apply(Gravity.START, width, width, childRect, outRect);
				child.layout(outRect.left, outRect.top, outRect.right, outRect.bottom);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width, height;

		// Apply default dimensions
		width = height = 0;

		// Dimensions specified as seen on xml
		if (ballSize != LayoutParams.WRAP_CONTENT) {
			// Ball dimensions
			width += ballSize*visibleBalls + getSpacing()*(visibleBalls-1);
			width += padding*2;

			// Update root layout width
			getLayoutParams().width = width;

			// Ball dimensions
			height += ballSize;
			height += padding*2;

			// Update root layout height
			getLayoutParams().height = height;
		}

		// Upon measure, set top rounded background with padding
		if (width != 0 && height != 0) {
			setBackgroundDrawable(BingoTheme.getInstance().createRoundedTop(height, padding));

			// Ask view to measure itself
			setMeasuredDimension(width, height);
		}
	}

	public void setBallSize(int dimensionPixelOffset) {
		// Spacing and padding are one eighth of the given size, and ballSize is then set to the
		// full size: 80 gives 10, 10 and 80.
		this.spacing = this.padding = ballSize = dimensionPixelOffset/8;
		this.ballSize = dimensionPixelOffset;
	}

	public void setVisibleBalls(int numBalls) { visibleBalls = numBalls; }

	/**
	 * Tells the next onLayout how to place children; NONE skips placement.
	 */
	private enum PendingAction {
		ADD, RELOCATE, NONE
	}
}
