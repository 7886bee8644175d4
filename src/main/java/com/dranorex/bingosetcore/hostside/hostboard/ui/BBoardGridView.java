/*
 * Sizes a GridView of board cells to fit its content exactly. Row and column counts come from XML
 * attributes or setters, and any still at -1 are worked out on the first measure from the cell
 * width, spacings and paddings, then kept. onMeasure turns these numbers into EXACTLY measure
 * specs unless the layout params ask for MATCH_PARENT. Cell dimensions should be set before the
 * first measure, since an automatic column count divides by the cell width.
 */
package com.dranorex.bingosetcore.hostside.hostboard.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import app.resources.ids.ColorIds;
import app.resources.ids.StyleableIds;

import app.bingo2.BingoNumberView;

import bingo.manager.BingoTheme;

public class BBoardGridView extends GridView {
	/**
	 * Mirrors of the GridView settings, kept because onMeasure needs them for its arithmetic; -1
	 * in numRows or numColumns means work the count out in onMeasure.
	 */
	private int numRows, numColumns, verticalSpacing, horizontalSpacing, cellWidth, cellHeight;
	private Drawable cellBackground;

	public BBoardGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BBoardGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Default values
		numRows = numColumns = -1;

		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.BBoardGridView, defStyle, 0);

		// Number of rows
		int count = a.getInt(StyleableIds.BBoardGridView_numRows, -5);
		// -5 marks an absent attribute, so only a count given in XML replaces the -1 default.
		if (count != -5) { numRows = count; }

		// Number of columns
		count = a.getInt(StyleableIds.BBoardGridView_numColumns, -5);
		if (count != -5) { numColumns = count; setNumColumns(count); }

		// Vertical cell spacing
		int pixel = a.getDimensionPixelOffset(StyleableIds.BBoardGridView_verticalSpacing, 0);
		// A spacing of 0 counts as unset and leaves the mirrored field at 0.
		if (pixel != 0) { verticalSpacing = pixel; setVerticalSpacing(pixel); }

		// Horizontal cell spacing
		pixel = a.getDimensionPixelOffset(StyleableIds.BBoardGridView_horizontalSpacing, 0);
		if (pixel != 0) { horizontalSpacing = pixel; setHorizontalSpacing(pixel); }

		// Recycle TypedArray
		a.recycle();
	}

	/**
	 * The child must be a BingoNumberView on screen; getChildAt gives null for a position with no
	 * child, so such a position throws. Square cells get squareCellText, others cellText.
	 */
	public void styleCell(int cell) {
		if (cellWidth == cellHeight) {
			getChildAt(cell).setBackgroundDrawable(cellBackground);
			((BingoNumberView) getChildAt(cell)).setTextColor(getResources().getColor(ColorIds.squareCellText));
		} else {
			getChildAt(cell).setBackgroundDrawable(cellBackground);
			((BingoNumberView) getChildAt(cell)).setTextColor(getResources().getColor(ColorIds.cellText));
		}
	}

	/**
	 * The radial background is only built for square cells; otherwise cellBackground keeps
	 * whatever it held before.
	 */
	public void setCellDimensions(int width, int height) {
		if (width == height) {
			// Create radial background
			cellBackground = BingoTheme.getInstance().createRadialBackground(width);
		}

		// Store view dimensions
		this.cellWidth = width;
		this.cellHeight = height;
	}

	@Override
	public void onMeasure(int widthMeasureSpecification, int heightMeasureSpecification) {
		int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpecification);
		int numColumns, gridWidth, parentPadding, hPadding, availableWidth;
		int numCells, numRows, gridHeight;

		View parent = (View) getParent();

		// Horizontal padding of the parent and of the grid
		parentPadding = parent.getPaddingLeft() + parent.getPaddingRight();
		hPadding = getPaddingLeft() + getPaddingRight();

		// Calculate numColumns if necessary
		if (this.numColumns == -1) {
			availableWidth = measuredWidth - parentPadding;

			// Take the largest number of columns that fits, or one when none does
			numColumns = availableWidth / cellWidth;
			this.numColumns = Math.max(numColumns, 1);
			// Counts drop from availableWidth / cellWidth until cells, grid padding and gaps fit:
			// with 500 available, cells of 100, padding 20 and spacing 10, 5 columns need 560 and
			// fail, 4 need 450 and are taken.
			for (; numColumns > 0 ; numColumns--) {
				if (availableWidth >= numColumns*cellWidth +
						hPadding + (numColumns-1)*horizontalSpacing) {
					this.numColumns = numColumns;
					break;
				}
			}

			this.setNumColumns(this.numColumns);
		}

		// Calculate rows
		if (this.numRows == -1) {
			// Rows are the ceiling of cells over columns: 27 cells in 5 columns give 5 full rows
			// plus a partial one, so 6. The value is kept, so a later adapter with more cells
			// keeps the old count.
			numCells = this.getAdapter()==null?0:this.getAdapter().getCount();
			numRows = numCells / this.numColumns;
			numRows += (numCells - this.numColumns*numRows) != 0 ? 1 : 0;
			this.numRows = numRows;

			this.setNumRows(this.numRows);
		}

		// Dimensions specified as seen on xml
		int expectedWidth = getLayoutParams().width;
		int expectedHeight = getLayoutParams().height;

		// Horizontal layout
		if (expectedWidth != LayoutParams.MATCH_PARENT) {
			// Cells, gaps and padding, e.g. 15 cells of 40 with spacing 4 and padding 10 give 600
			// + 56 + 20 = 676.
			gridWidth = cellWidth*this.numColumns;
			gridWidth += horizontalSpacing*(this.numColumns-1);

			// Padding
			gridWidth += getPaddingLeft() + getPaddingRight();

			widthMeasureSpecification = MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY);
		}

		// Vertical layout
		if (expectedHeight != LayoutParams.MATCH_PARENT) {
			gridHeight = cellHeight*this.numRows;
			gridHeight += verticalSpacing*(this.numRows-1);

			// Padding
			gridHeight += getPaddingTop() + getPaddingBottom();

			heightMeasureSpecification = MeasureSpec.makeMeasureSpec(gridHeight, MeasureSpec.EXACTLY);
		}

		// Let the system measure the view
		super.onMeasure(widthMeasureSpecification, heightMeasureSpecification);
	}

	public void setCellSize(int size) { setCellDimensions(size, size); }

	/**
	 * These setters store the value before passing it on, so onMeasure reckons with the numbers
	 * the GridView uses.
	 */
	@Override
	public void setHorizontalSpacing(int pixels) { horizontalSpacing = pixels; super.setHorizontalSpacing(pixels); }

	@Override
	public void setNumColumns(int numColumns) { this.numColumns = numColumns; super.setNumColumns(numColumns); }

	/**
	 * GridView has no row count of its own; this value only drives the height in onMeasure, and
	 * once set it stops the automatic row count.
	 */
	public void setNumRows(int numRows) { this.numRows = numRows; }

	@Override
	public void setVerticalSpacing(int pixels) { verticalSpacing = pixels; super.setVerticalSpacing(pixels); }
}
