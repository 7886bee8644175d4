/*
 * Wraps a ViewPager of card pages with a page indicator and a zoom button. setupPager must be
 * called first, since it binds the pager and indicator that every other method uses. It builds the
 * adapter from the game manager's cards and lays it out. Zoom recomputes the layout at the other
 * theme size, redraws the pages, resizes the indicator and logs the change.
 */
package com.dranorex.bingosetcore.playerside.common.pager;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.bingo.events.BingoEvent;
import app.resources.ids.ViewIds;
import ui.BaseFragment;
import bingo.manager.BingoTheme;
import bingo.manager.GameManager;

import com.dranorex.bingosetcore.playerside.ui.cardspicker.PagerIndicator;
import com.dranorex.customapp.customviews.CmOvalIButton;

public class CardsVerticalPager extends LinearLayout implements ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private PagerIndicator indicator;
	private int activeSize;


	public CardsVerticalPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public CardsVerticalPager(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	/**
	 * Unmarks every card in the game manager, then has the adapter rebuild its pages so the views
	 * show the cleared state.
	 */
	public void refreshCards() {
		GameManager gameManager = GameManager.getInstance();

		gameManager.unmarkAll();
		pager.getAdapter().notifyDataSetChanged();
	}


	public void setupPager(final BaseFragment fragment) {
		final GameManager gameManager = GameManager.getInstance();
		final BingoTheme theme = BingoTheme.getInstance();
		final CardsPagerAdapter adapter = new CardsPagerAdapter(getContext(),
				gameManager.getCards());

		adapter.computeLayout();
		int baseUnit = theme.getBaseUnit();
		pager = findViewById(ViewIds.cardsPager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		indicator = findViewById(ViewIds.pagerIndicator);
		indicator.setPadding(baseUnit, baseUnit, 0, 0);
		// The indicator's dot count follows the page count, so it has to be reconfigured whenever
		// computeLayout runs again.
		indicator.configure(adapter.getCount(), false);

		CmOvalIButton btnZoom = findViewById(ViewIds.btnZoom);

		// The zoom button appears only when the theme reports a size change; otherwise it is
		// hidden.
		if (theme.hasSizeChanged()) {
			btnZoom.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The active size index toggles between 0 and 1.
					activeSize = activeSize == 0 ? 1 : 0;
					theme.setActiveSize(activeSize);
					adapter.computeLayout();
					adapter.notifyDataSetChanged();
					indicator.configure(adapter.getCount(), false);
					Bundle data = new Bundle();
					data.putString("bingo_type", gameManager.getBingoType().getName());
					// Starting from 0, the first tap gives 1 and logs zoom_in; the next tap
					// returns to 0 and logs zoom_out.
					if (activeSize == 0) {
						data.putString("action", "zoom_out");
					} else {
						data.putString("action", "zoom_in");
					}
					fragment.logEvent(BingoEvent.ZOOM_CARDS, data);
				}
			});
		} else {
			btnZoom.setVisibility(GONE);
		}
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}


	@Override
	public void onPageScrollStateChanged(int state) {
	}


	@Override
	public void onPageSelected(int position) {
		indicator.setActiveDot(position);
	}


	public void refreshAdapter() {
		pager.getAdapter().notifyDataSetChanged();
	}
}
