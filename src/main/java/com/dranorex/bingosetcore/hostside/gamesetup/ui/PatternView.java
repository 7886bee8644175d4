package com.dranorex.bingosetcore.hostside.gamesetup.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.dranorex.customapp.customviews.CmGridView;

import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;

import patterns.PatternCardAdapter;

import app.bingo2.BingoLetterAdapter;

import bingo.manager.BingoTheme;

import bingo.model.GameType;

import app.android.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class PatternView extends AppCompatImageView {
	private final BingoLetterAdapter adapter;

	private BingoTheme theme;
	private boolean animating;

	private int cardWidth;
	private GameType bingoType;
	private Handler handler;
	private final int cellSize, padding, spacing;
	private List cards;
	/**
	 * Maps a bit key (0 to 23) to a slot of the 5x5 card. Keys 23 down to 19 fill slots 0, 5, 10,
	 * 15 and 20, then the next column. Slot 12, the centre, has no key and is added only through
	 * the free-space flag.
	 */
	private final SparseArray<Integer> numberToSlot = new SparseArray<Integer>() {
		{
			this.put(23, 0);
			this.put(18, 1);
			this.put(13, 2);
			this.put(9, 3);
			this.put(4, 4);

			this.put(22, 5);
			this.put(17, 6);
			this.put(12, 7);
			this.put(8, 8);
			this.put(3, 9);

			this.put(21, 10);
			this.put(16, 11);
			this.put(7, 13);
			this.put(2, 14);

			this.put(20, 15);
			this.put(15, 16);
			this.put(11, 17);
			this.put(6, 18);
			this.put(1, 19);

			this.put(19, 20);
			this.put(14, 21);
			this.put(10, 22);
			this.put(5, 23);
			this.put(0, 24);
		}
	};

	public PatternView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PatternView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		theme = BingoTheme.getInstance();
		cellSize = theme.getTitleSize();
		padding = theme.getInnerPadding(cellSize);
		spacing = theme.getGapSize(cellSize);

		adapter = new BingoLetterAdapter(context, BingoLetterAdapter
				.CardType.PATTERN_CARD);
		adapter.setSize(cellSize, cellSize);
	}

	private List parseBingo75Card(String pattern) {
		int card, lastIndex;
		boolean freeSpace = false;

		lastIndex = pattern.length() - 1;
		// A trailing 'M' adds the centre free space, and the rest is a decimal bitmask. An empty
		// string throws here.
		if (pattern.charAt(lastIndex) == 'M') {
			card = Integer.parseInt(pattern.substring(0, pattern.length() - 1));
			freeSpace = true;
		} else {
			card = Integer.parseInt(pattern);
		}

		List<Integer> marks = new ArrayList<Integer>();

		// Bits are read from the least significant up while the key counts down from 23, so bit k
		// uses key 23-k. For "3", bits 0 and 1 give keys 23 and 22, which are slots 0 and 5.
		for (int i = 23 ; card > 0 ; --i, card /= 2) {
			if (card%2 != 0) {
				// Get the index for the current value
				marks.add(numberToSlot.get(i));
			}
		}

		if (freeSpace) {
			marks.add(12);
		}

		return marks;
	}

	private List parse90Card(String card) {
		int bottomRow, middleRow, topRow;

		int mask = Integer.parseInt(card);
		List<Integer> indexes = new ArrayList<Integer>();

		// The value packs three 5-bit row masks, as a ticket's status does: bits 0 to 4 are the
		// top row, bits 5 to 9 the middle one and bits 10 and up the bottom one. A row counts only
		// when its mask is 31, all five bits set, and then all nine cells of that row are added.
		// For example, 1055 splits into 1, 0 and 31, so only cells 0 to 8 are added.
		bottomRow = (mask >> 10);
		middleRow = (mask - (bottomRow<<10)) >> 5;
		topRow = mask - ((bottomRow<<10) + (middleRow<<5));

		if (topRow == 31) {
			for (int i = 0 ; i < 9 ; i++) {
				indexes.add(i);
			}
		}
		if (middleRow == 31) {
			for (int i = 9 ; i < 18 ; i++) {
				indexes.add(i);
			}
		}
		if (bottomRow == 31) {
			for (int i = 18 ; i < 27 ; i++) {
				indexes.add(i);
			}
		}

		return indexes;
	}

	private List parseCard(String card) {
		// Any type other than BINGO_75 is parsed as a 90-ball pattern. bindCards sets bingoType
		// before any parsing.
		if (bingoType.equals(GameType.BINGO_75)) {
			return parseBingo75Card(card);
		}

		return parse90Card(card);
	}

	private void showCardAt(final int index, long delay) {
		Runnable cycle = new Runnable() {
			@Override
			public void run() {
				// animating is checked when the runnable fires, so stopCycling ends the loop at
				// the next step. A callback already posted still runs but does nothing.
				if (animating && cards.size() > 0) {
					// Render the card
					setImageBitmap((Bitmap) cards.get(index));

					// Each card shows for 1200 ms, and the last holds for 2000 ms before wrapping
					// to the first.
					if (index < cards.size()-1) {
						showCardAt(index+1, 1200);
					} else {
						showCardAt(0, 2000);
					}
				}
			}
		};

		if (delay == 0) {
			handler.post(cycle);
		} else {
			handler.postDelayed(cycle, delay);
		}
	}

	public void bindCards(GameType type, String[] patterns) {
		// Keep track of game type
		bingoType = type;
		cards = new ArrayList();
		// Cleared so that startCycling below makes a new handler and restarts from the first card.
		animating = false;

		// Add the appropriate grid layout
		View cardView;
		CmGridView grid;
		int cardHeight;
		if (type.equals(GameType.BINGO_75)) {
			cardView = LayoutInflater.from(getContext()).inflate(LayoutIds.patternCard75, null, false);
			grid = cardView.findViewById(ViewIds.cardGrid);

			// View items
			grid.setPadding(padding, 0, padding, padding);

			// Letter header
			CmGridView letterGrid = cardView.findViewById(ViewIds.letterGrid);
			letterGrid.setItemSize(cellSize, cellSize);
			letterGrid.setPadding(padding, padding, padding, 0);
			letterGrid.setHorizontalSpacing(spacing);
			letterGrid.setVerticalSpacing(spacing);
			letterGrid.setAdapter(adapter);

			// Compute card size
			int[] dimensions = theme.computeGridSize(cellSize, 5, 5);
			cardWidth = dimensions[0];
			cardHeight = dimensions[1];
		} else {
			cardView = LayoutInflater.from(getContext()).inflate(LayoutIds.patternCard90, null, false);
			grid = cardView.findViewById(ViewIds.cardGrid);

			// Set padding
			grid.setPadding(padding, padding, padding, padding);

			// Compute card size
			int[] dimensions = theme.computeGridSize(cellSize, 3, 9);
			cardWidth = dimensions[0];
			cardHeight = dimensions[1];
		}

		// Card grid cells
		grid.setItemSize(cellSize, cellSize);
		grid.setHorizontalSpacing(spacing);
		grid.setVerticalSpacing(spacing);

		// Get Stroke size
		float stroke = theme.getLineSpacing(cellSize);
		int itemColor = Color.parseColor("#80000000");

		// Configure cards
		Bitmap card;
		int cardSize = type.equals(GameType.BINGO_75)?25:27;
		for (String pattern : patterns) {
			// The one inflated card view is reused. Each pattern's adapter is set and drawn into
			// its own bitmap before the next pattern replaces it.
			grid.setAdapter(new PatternCardAdapter(getContext(),
							parseCard(pattern), cardSize));

			// Render card
			card = ArrayUtils.viewToBitmap(cardView, this.cardWidth, cardHeight);

			// Draw around card
			this.cards.add(ArrayUtils.createBlurredShadow(card, stroke, itemColor));
		}

		// Pick the first card
		setImageBitmap((Bitmap) this.cards.get(0));
		// A single pattern stays still, with no cycling.
		if (patterns.length > 1) {
			startCycling();
		}
	}

	public int getCardWidth() {
		return cardWidth;
	}

	/**
	 * Stop cycling first, since a running cycle keeps showing bitmaps from this list.
	 */
	public void recycleCards() {
		// Recycle bitmaps
		for (Object bitmap : cards) {
			((Bitmap) bitmap).recycle();
		}
	}

	public void startCycling() {
		if (!animating) {
			// A step still posted by an earlier cycle is dropped, so only one cycle runs
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
			// Get handler
			handler = new Handler();

			// Start cycling
			animating = true;
			showCardAt(0, 0);
		}
	}

	public void stopCycling() {
		// Stop animating
		animating = false;
	}
}
