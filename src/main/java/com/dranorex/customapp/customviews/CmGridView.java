/*
 * Grid view that works out its own column and row counts and, for wrap_content, sizes itself
 * exactly to fit its items. Column count, row count and gaps can come from XML attributes.
 * setItemSize must supply the item width and height before the first measure, because onMeasure
 * divides by the column width and multiplies by the row height. The spacing and column setters are
 * overridden to keep local copies in step with GridView, so the measuring math uses the same gaps.
 */
package com.dranorex.customapp.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

import resources.StyleableAttrs;

public class CmGridView extends GridView{
	/**
	 * -1 means "compute in onMeasure". After the first measure the computed value sticks until set
	 * again; a row count of 0 is computed again at the next measure.
	 */
	private int rows=-1;
	private int columns=-1;
	private int verticalGap;
	private int horizontalGap;
	private int columnWidth;
	private int rowHeight;
	public CmGridView(Context context){
		this(context,null);
	}
	public CmGridView(Context context,AttributeSet attrs){
		this(context,attrs,0);
	}
	public CmGridView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		TypedArray a=context.obtainStyledAttributes(attrs,StyleableAttrs.gridView,defStyle,0);
		// -5 marks an absent attribute, so an XML value of -5 is also read as unset.
		int defaultIntValue=-5;
		int attr=a.getInt(StyleableAttrs.rowsAttr,defaultIntValue);
		if(attr!=defaultIntValue) rows=attr;
		attr=a.getInt(StyleableAttrs.columnsAttr,defaultIntValue);
		if(attr!=defaultIntValue){
			columns=attr;
			setNumColumns(columns);
		}
		// Gaps use 0 as the absent marker, so a gap of 0 leaves the GridView spacing unchanged.
		defaultIntValue=0;
		attr=a.getDimensionPixelOffset(StyleableAttrs.verticalGapAttr,defaultIntValue);
		if(attr!=defaultIntValue){
			verticalGap=attr;
			setVerticalSpacing(verticalGap);
		}
		attr=a.getDimensionPixelOffset(StyleableAttrs.horizontalGapAttr,defaultIntValue);
		if(attr!=defaultIntValue){
			horizontalGap=attr;
			setHorizontalSpacing(horizontalGap);
		}
		a.recycle();
	}
	public void setItemSize(int columnWidth,int rowHeight){
		setColumnWidth(columnWidth);
		this.columnWidth=columnWidth;
		this.rowHeight=rowHeight;
	}
	@Override
	public void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		int width=MeasureSpec.getSize(widthMeasureSpec);
		int	height=0;
		int horizontalPadding=getPaddingLeft()+getPaddingRight();
		int verticalPadding=0;
		if(columns==-1){
			// Starts from how many bare columns fit and steps down. Example: width 500, column
			// width 100, gap 10 and padding 20: 5 columns need 560 and 4 need 450, so 4 are used.
			// If no count fits, the starting count, at least 1, stays.
			int fitting=width/columnWidth;
			columns=Math.max(fitting,1);
			// Largest column count whose columns, gaps and padding fit the width
			while(fitting>0){
				int columnsWidth=horizontalPadding+(columnWidth*fitting)+(horizontalGap*(fitting-1));
				if(width>=columnsWidth){
					columns=fitting;
					break;
				}
				fitting--;
			}
			setNumColumns(columns);
		}

		// This is the ceiling of items over columns; for example, 10 items in 4 columns gives 3
		// rows. A count above 0 is kept, so later adapter changes need setNumRows(-1).
		if(rows<=0){
			Adapter adapter=getAdapter();
			int items=adapter==null?0:adapter.getCount();
			rows=items/columns;
			int incompleteRow=items-(columns*rows);
			if(incompleteRow!=0) rows++;
			setNumRows(rows);
		}
		int finalWidth=widthMeasureSpec;
		int finalHeight=heightMeasureSpec;

		// match_parent passes the parent's spec through, wrap_content computes the exact content
		// size, and a fixed size is applied exactly.
		int layoutWidth=getLayoutParams().width;
		int layoutHeight=getLayoutParams().height;
		switch(layoutWidth){
			case LayoutParams.MATCH_PARENT:break;
			case LayoutParams.WRAP_CONTENT:
					// verticalPadding is 0, so this resets the running width; 4 columns of 100
					// with 10 px gaps and 20 px padding then give 450.
					width=height=verticalPadding;
					width+=(columnWidth*columns)+(horizontalGap*(columns-1))+(getPaddingLeft()+getPaddingRight());
					finalWidth=MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY);
					break;
			default:
				finalWidth=MeasureSpec.makeMeasureSpec(layoutWidth,MeasureSpec.EXACTLY);
		}
		switch(layoutHeight){
			case LayoutParams.MATCH_PARENT:
				break;
			case LayoutParams.WRAP_CONTENT:
				width=height=verticalPadding;
				// Example: 3 rows of 80 with 12 px gaps and 16 px padding give 280; max keeps an
				// empty grid from getting a negative gap.
				height+=(rowHeight*rows)+(verticalGap*Math.max(rows-1,0))+(getPaddingTop()+getPaddingBottom());
				finalHeight=MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY);
				break;
			default:
				finalHeight=MeasureSpec.makeMeasureSpec(layoutHeight,MeasureSpec.EXACTLY);
		}
		super.onMeasure(finalWidth,finalHeight);
	}
	@Override
	public void setHorizontalSpacing(int horizontalGap){
		this.horizontalGap=horizontalGap;
		super.setHorizontalSpacing(horizontalGap);
	}
	@Override
	public void setNumColumns(int columns){
		this.columns=columns;
		super.setNumColumns(columns);
	}
	/**
	 * Only stored for measuring; a value of 0 or less is computed again from the adapter at the
	 * next measure.
	 */
	public void setNumRows(int rows){
		this.rows=rows;
	}
	@Override
	public void setVerticalSpacing(int verticalGap){
		this.verticalGap=verticalGap;
		super.setVerticalSpacing(verticalGap);
	}
}
