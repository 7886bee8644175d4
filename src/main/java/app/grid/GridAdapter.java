/*
 * Maps each adapter position to a square of the current card and returns a BingoNumberView for it.
 * A view is sized once when created, and given its row, column and background on every bind. With
 * no card set the count is zero, so no views are asked for. After setBoard or a background change,
 * callers call notifyDataSetChanged to redraw.
 */
package app.grid;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.bingo2.BingoNumberView;
import app.card.BaseCard;
import app.resources.ids.ColorIds;
import bingo.model.CellState;

/**
 * One blank cell per square of a card, row by row, each showing whether its square is marked.
 * Callers may replace the two plain backgrounds; cells are restyled on notifyDataSetChanged.
 */
public class GridAdapter extends BaseAdapter {

    private final Context context;
    private BaseCard board;
    private Drawable defaultBackground;
    private Drawable selectedBackground;
    private int cellWidth;
    private int cellHeight;

    public GridAdapter(Context context) {
        this.context = context;
        // The default colours are resolved once here; the setters below replace them.
        defaultBackground = new ColorDrawable(context.getResources().getColor(ColorIds.emptyCell));
        selectedBackground = new ColorDrawable(context.getResources().getColor(ColorIds.cellMarker));
    }

    public void setBoard(BaseCard board) {
        this.board = board;
    }

    /**
     * Applies only to cells created afterwards, as recycled cells keep their size.
     */
    public void setCellSize(int width, int height) {
        cellWidth = width;
        cellHeight = height;
    }

    public void setDefaultBackground(Drawable background) {
        defaultBackground = background;
    }

    public void setSelectedBackground(Drawable background) {
        selectedBackground = background;
    }

    @Override
    public int getCount() {
        // One cell per square, row by row: a card of 3 rows and 9 columns gives 27.
        return board == null ? 0 : board.getRowCount() * board.getColumnCount();
    }

    @Override
    public Object getItem(int position) {
        // With 5 columns, position 7 is row 7 / 5 = 1, column 7 % 5 = 2.
        return board.getSquare(position / board.getColumnCount(), position % board.getColumnCount());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BingoNumberView cell = (BingoNumberView) convertView;
        if (cell == null) {
            cell = new BingoNumberView(context);
            cell.setSize(cellWidth, cellHeight);
        }
        int row = position / board.getColumnCount();
        int col = position % board.getColumnCount();
        cell.setPosition(row, col);
        // Only CellState.MARKED gets the selected background; any other state shows the default.
        cell.setBackgroundDrawable(board.getSquareState(row, col).equals(CellState.MARKED)
                ? selectedBackground : defaultBackground);
        return cell;
    }
}
