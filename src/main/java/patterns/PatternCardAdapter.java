/*
 * Draws one square per cell, for count cells. A cell is coloured as marked when its position is in
 * the marked list. Both colours are read once, in the constructor.
 */
package patterns;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.List;

import app.resources.ids.ColorIds;

/**
 * The cells of one pattern card (25 for 75-ball, 27 for 90-ball) for a grid that is drawn into a
 * bitmap: the cells whose index is in the marked list show the marker colour. Cells are square,
 * as wide as the grid's columns.
 */
public class PatternCardAdapter extends BaseAdapter {

    private final Context context;
    /**
     * A raw list matched with contains(position), so it must hold Integer positions; other number
     * types never match.
     */
    private final List marked;
    private final int count;
    private final int markedColor;
    private final int unmarkedColor;

    public PatternCardAdapter(Context context, List marked, int cellCount) {
        this.context = context;
        this.marked = marked;
        // The count is independent of marked, so indices in the list at or beyond the count are
        // simply never drawn.
        this.count = cellCount;
        markedColor = context.getResources().getColor(ColorIds.cellMarker);
        unmarkedColor = context.getResources().getColor(ColorIds.cellBackground);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns a Boolean telling whether the cell at that position is marked.
        return marked.contains(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            cell = new View(context);
            // The parent must be a GridView; the column width is read only when a cell is first
            // made, so recycled cells keep their first size.
            int size = ((GridView) parent).getColumnWidth();
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        // A fresh drawable is set on every bind, because a recycled cell may carry the other
        // colour.
        cell.setBackgroundDrawable(createCell(marked.contains(position)));
        return cell;
    }

    private Drawable createCell(boolean isMarked) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(isMarked ? markedColor : unmarkedColor);
        return drawable;
    }
}
