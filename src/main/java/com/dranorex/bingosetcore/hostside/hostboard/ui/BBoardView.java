/*
 * Lays out the host's board of called balls in either orientation. setupBoard picks cell sizes,
 * grid shape and a gradient background from the game type and a height, shows the letter header
 * for 75-ball games, and hands a BallAdapter to the BBoardGridView. Later calls go through that
 * grid: highlightCell styles one cell, updateBallState passes a new board on, and
 * setBingoBallsVisibility stores a flag that setupBoard also applies, so it may be called before
 * or after setup.
 */
package com.dranorex.bingosetcore.hostside.hostboard.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dranorex.customapp.customviews.CmGridView;

import balls.BallAdapter;

import app.resources.ids.ColorIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;

import bingo.game.BingoBoard;

import bingo.model.GameType;

import bingo.manager.BingoTheme;

import app.bingo2.BingoLetterAdapter;

public class BBoardView extends LinearLayout {
	/**
	 * Holds a View visibility value; only 0, which is View.VISIBLE, shows balls and allows
	 * highlighting.
	 */
	private int ballsVisibility;
	private BBoardGridView gridView;

	public BBoardView(Context context) {
		this(context, null);
	}

	public BBoardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The inflated layout's first child must be a LinearLayout holding boardGrid and letterGrid,
	 * as setupBoard looks them up there.
	 */
	public BBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Inflate layout
		LayoutInflater.from(context).inflate(LayoutIds.hostBoard, this, true);
	}

	/**
	 * height sets the cell size, and the paddings, spacing, corner radius and elevation all scale
	 * from it.
	 */
	public void setupBoard(int orientation, GameType type, BingoBoard board, int height) {
		BallAdapter adapter;
		int textSize, ballSize, rows, columns, halfPadding, spacing;
		float radius;
		GradientDrawable gradient;
		BingoLetterAdapter labelAdapter;

		CmGridView letterView;

		// Layout paddings
		halfPadding = BingoTheme.getInstance().getHalfPadding(height);
		spacing = BingoTheme.getInstance().getSpacing(height);

		((LinearLayout) this.getChildAt(0)).setOrientation(orientation);

		adapter = new BallAdapter(getContext(), orientation, board);

		gridView = ((BBoardGridView) this.findViewById(ViewIds.boardGrid));
		if (orientation == LinearLayout.VERTICAL) {
			// Compute ball size
			ballSize = (int) (height*0.9091f);

			// Cell dimensions
			adapter.setCellDimensions(height, ballSize);
			// Vertical cells are height wide and ballSize tall, e.g. height 110 gives 100, so they
			// are not square and the grid builds no radial background for them.
			gridView.setCellDimensions(height, ballSize);

			// Vertical gradient
			gradient = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{
				getResources().getColor(ColorIds.verticalGradientStart),
				getResources().getColor(ColorIds.verticalGradientEnd)
			});

			// Bottom padding and label grid
			if (type.equals(GameType.BINGO_75)) {
				// The ball grid has no top padding because the letter row sits above it.
				gridView.setPadding(halfPadding, 0, halfPadding, halfPadding);
				labelAdapter = new BingoLetterAdapter(getContext(), BingoLetterAdapter
								.CardType.HOST_CARD);
				labelAdapter.setSize(height, height);

				// Recover grid and config it
				letterView = this.findViewById(ViewIds.letterGrid);
				letterView.setVerticalSpacing(spacing);
				letterView.setHorizontalSpacing(spacing);
				letterView.setPadding(halfPadding, halfPadding, halfPadding, 0);

				// Setup GridView
				letterView.setVisibility(View.VISIBLE);
				// One row of five letters, each height square, over the five ball columns.
				letterView.setNumRows(1);
				letterView.setNumColumns(5);
				letterView.setItemSize(height, height);
				letterView.setAdapter(labelAdapter);

				// Number of columns
				columns = 5;
			} else {
				// 90-ball boards have no letter header, so the grid is padded on all sides; 6
				// columns by 15 rows give 90 cells, as 5 by 15 give 75.
				gridView.setPadding(halfPadding, halfPadding, halfPadding, halfPadding);

				// Number of columns
				columns = 6;
			}

			// Number of rows
			rows = 15;
		} else {
			// Ball size
			ballSize = height;

			// Cell size
			adapter.setCellSize(ballSize);
			// Square cells, so setCellSize also builds the radial background that styleCell
			// applies.
			gridView.setCellSize(ballSize);

			// Padding
			gridView.setVerticalSpacing(spacing);
			gridView.setPadding(halfPadding, halfPadding, halfPadding, halfPadding);

			// Horizontal gradient
			gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
				getResources().getColor(ColorIds.horizontalGradientStart),
				getResources().getColor(ColorIds.horizontalGradientEnd)
			});

			if (type.equals(GameType.BINGO_75)) {
				textSize = BingoTheme.getInstance().getTextHeight(ballSize);
				labelAdapter = new BingoLetterAdapter(getContext(), BingoLetterAdapter
								.CardType.HOST_CARD);
				labelAdapter.setSize(textSize, height);

				// Recover grid and config it
				letterView = this.findViewById(ViewIds.letterGrid);
				letterView.setVerticalSpacing(spacing);
				letterView.setHorizontalSpacing(spacing);
				// The letter column sits beside the grid, so it has no right padding; each letter
				// is textSize wide and height tall.
				letterView.setPadding(halfPadding, halfPadding, 0, halfPadding);

				// Setup GridView
				letterView.setVisibility(View.VISIBLE);
				// Five rows of one letter match the five ball rows; 90-ball boards use 6 rows and
				// no letters, with 15 columns either way.
				letterView.setNumRows(5);
				letterView.setNumColumns(1);
				letterView.setItemSize(textSize, height);
				letterView.setAdapter(labelAdapter);

				// Number of rows
				rows = 5;
			} else {
				// Number of rows
				rows = 6;
			}

			// Number of columns
			columns = 15;
		}

		// Config gradient background
		radius = height*0.20f;
		// Eight values, x and y for each corner, all 20% of height, e.g. 22 for height 110.
		gradient.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
		setBackgroundDrawable(gradient);

		// Elevation
		setElevation(height*0.09f);

		// Applies a visibility stored before setup.
		adapter.setBallsVisible(ballsVisibility==0);
		gridView.setHorizontalSpacing(spacing);
		// Fixed rows and columns stop BBoardGridView from working them out on measure.
		gridView.setNumRows(rows);
		gridView.setNumColumns(columns);
		gridView.setAdapter(adapter);
	}

	public void highlightCell(int cell) {
		// Ignored before setupBoard or while balls are hidden.
		if (this.gridView!=null && ballsVisibility == 0) {
			this.gridView.styleCell(cell);
		}
	}

	/**
	 * Expects setupBoard to have run, since the grid is not null-checked here and its adapter must
	 * be the BallAdapter set there.
	 */
	public void updateBallState(BingoBoard board) {
		((BallAdapter) gridView.getAdapter()).updateBoard(board);
	}

	public void setBingoBallsVisibility(int visibility) {
		ballsVisibility = visibility;
		// Before setupBoard only the field is stored; afterwards the adapter is told and redraws
		// its cells.
		if (gridView != null) {
			((BallAdapter) gridView.getAdapter()).setBallsVisible(visibility == 0);
			((BallAdapter) gridView.getAdapter()).notifyDataSetChanged();
		}
	}
}
