/*
 * Splits the game's cards into ViewPager pages, each page being a padded LinearLayout that holds
 * one to three card views. computeLayout must run before the pager asks for pages. It picks the
 * orientation, divider and padding from the game type, measures one card against the available
 * size, and groups card indexes into pages. After a recompute, notifyDataSetChanged rebuilds every
 * page because getItemPosition always reports POSITION_NONE.
 */
package com.dranorex.bingosetcore.playerside.common.pager;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.card.BaseCard;
import app.bingo.card.BingoCardView;
import bingo.manager.BingoTheme;
import bingo.manager.GameManager;
import bingo.model.GameType;

class CardsPagerAdapter extends PagerAdapter {
	private int rows = 1;
	private int columns = 1;
	/**
	 * Maps each page index to the list of card indexes on that page; stays null until
	 * computeLayout runs.
	 */
	private SparseArray pageCards;
	private final List cards;
	private final BingoTheme theme = BingoTheme.getInstance();
	private final GameManager gameManager = GameManager.getInstance();
	private final GameType bingoType;
	private final Context context;
	private Drawable divider;
	private int orientation;
	private int pageCount;
	private int padding;
	private final int baseUnit;


	CardsPagerAdapter(Context context, List cards) {
		this.context = context;
		this.cards = cards;
		baseUnit = theme.getBaseUnit();
		bingoType = gameManager.getBingoType();
	}


	/**
	 * Each call builds a new view bound in in-game mode. The view is sized to the card's own width
	 * and height and gets the theme's cached background for that card.
	 */
	private BingoCardView createCardView(BaseCard card) {
		BingoCardView cardView = new BingoCardView(context, bingoType);
		cardView.bindCard(card, BingoCardView.CardMode.IN_GAME);
		cardView.setLayoutParams(new LinearLayout.LayoutParams(cardView.getCardWidth(),
				cardView.getCardHeight()));
		cardView.setBackgroundDrawable(theme.getCachedDrawable(card, bingoType));
		return cardView;
	}


	private void addPageCards(ViewGroup container, int position) {
		for (Integer pageCard : (List<Integer>) pageCards.get(position)) {
			container.addView(createCardView((BaseCard) cards.get(pageCard)));
		}
	}


	void computeLayout() {
		pageCards = new SparseArray();
		int pageIndex = 0;
		int cardIndex = 0;
		int totalCards = cards.size();
		// This size is used both in the fit check below and as one side of the divider square
		// placed between cards on a page.
		int dividerSize = baseUnit / 2;
		int cardRows;
		int cardColumns;
		// 75-ball cards sit side by side with half the base unit as padding; other types
		// stack vertically with a third.
		if (bingoType.equals(GameType.BINGO_75)) {
			divider = theme.createSizedSquare(dividerSize, 0);
			orientation = LinearLayout.HORIZONTAL;
			padding = baseUnit / 2;
			cardRows = 5;
			cardColumns = 5;
		} else {
			divider = theme.createSizedSquare(0, dividerSize);
			orientation = LinearLayout.VERTICAL;
			padding = baseUnit / 3;
			cardRows = 3;
			cardColumns = 9;
		}
		// Cell grids are 5 by 5 for 75-ball and 3 by 9 otherwise. The result holds the card's
		// width and height, which are compared with the available width and height.
		int[] grid = theme.computeGridDimensions(context, theme.getActiveCellSize(), cardRows,
				cardColumns);
		int width = grid[0];
		int height = grid[1];
		int[] size = theme.computeAvailableSize(gameManager.getGameMode(), bingoType);
		int screenWidth = size[0];
		int screenHeight = size[1];

		// Fit up to three cards per page along the page orientation
		if (bingoType.equals(GameType.BINGO_75)) {
			rows = 1;
			for (int i = 3; i > 0; i--) {
				if (screenWidth >= (i * width + dividerSize * (i - 1) + padding * 2)) {
					columns = i;
					break;
				}
			}
		} else {
			columns = 1;
			for (int i = 3; i > 0; i--) {
				if (screenHeight >= (i * height + dividerSize * (i - 1) + padding * 2)) {
					rows = i;
					break;
				}
			}
		}

		// Fills pages in card order, rows times columns cards per page. For example, 7 cards at 2
		// per page give pages [0,1], [2,3], [4,5], [6]. With no cards there are zero pages.
		while (cardIndex < totalCards) {
			List indices = new ArrayList();
			for (int i = 0; i < (rows * columns) && cardIndex < totalCards; i++, cardIndex++) {
				indices.add(cardIndex);
			}
			pageCards.put(pageIndex, indices);
			pageIndex++;
		}

		pageCount = pageCards.size();
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((LinearLayout) object);
	}


	@Override
	public int getCount() {
		return pageCount;
	}


	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout pageContainer = new LinearLayout(context);
		pageContainer.setOrientation(orientation);
		pageContainer.setPadding(padding, padding, padding, padding);
		pageContainer.setDividerDrawable(divider);
		pageContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		pageContainer.setGravity(Gravity.CENTER);
		pageContainer.setLayoutParams(params);
		// With one card per page, pages match cards one to one, so the position indexes the cards
		// directly.
		if (rows * columns > 1) {
			addPageCards(pageContainer, position);
		} else {
			pageContainer.addView(createCardView((BaseCard) cards.get(position)));
		}
		container.addView(pageContainer);
		return pageContainer;
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}


	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored rather than passed on to the superclass.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
