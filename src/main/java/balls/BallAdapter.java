/*
 * Supplies the number cells of the caller's ball board from a BingoBoard, mapping each adapter
 * position to a board square by the orientation and styling each cell from that square's state.
 * setCellDimensions or setCellSize has to come before the first getView, since new cells take
 * their size and marked background from it. updateBoard swaps the board and redraws;
 * setBallsVisible only changes what the next getView draws.
 */
package balls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import app.bingo2.BingoNumberView;
import app.resources.ids.ColorIds;
import bingo.game.BingoBoard;
import bingo.model.BingoSquare;
import bingo.model.CellState;
import bingo.manager.BingoTheme;

/**
 * The caller's ball board: one number cell per square of the checking board, whose rows are the
 * letters and whose 15 columns the numbers of each letter. A HORIZONTAL board shows it as it is
 * (cell = row * 15 + column, so ball n sits at n - 1); a VERTICAL board shows it turned, one
 * letter per column (cell = column * letters + row). Drawn numbers are highlighted while the balls
 * are visible; numbers of letters no pattern uses are dimmed.
 */
public class BallAdapter extends BaseAdapter {

    private final Context context;
    private final int orientation;
    private BingoBoard board;
    private boolean ballsVisible = true;
    private int cellWidth;
    private int cellHeight;
    /**
     * Only square cells get the radial background; for other shapes it is null and a marked cell
     * changes only its text colour.
     */
    private Drawable markedBackground;

    public BallAdapter(Context context, int orientation, BingoBoard board) {
        this.context = context;
        this.orientation = orientation;
        this.board = board;
    }

    public void setCellDimensions(int width, int height) {
        cellWidth = width;
        cellHeight = height;
        // The same radial cell BBoardGridView paints when it highlights a square cell.
        markedBackground = width == height ? BingoTheme.getInstance().createRadialBackground(width) : null;
    }

    public void setCellSize(int size) {
        setCellDimensions(size, size);
    }

    public void setBallsVisible(boolean visible) {
        ballsVisible = visible;
    }

    public void updateBoard(BingoBoard board) {
        this.board = board;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Every square of the board gets one cell.
        return board.getHeight() * board.getWidth();
    }

    @Override
    public Object getItem(int position) {
        if (orientation == LinearLayout.VERTICAL) {
            // With 5 letter rows, vertical position 7 is row 7 % 5 = 2, column 7 / 5 = 1;
            // horizontally, with 15 columns, position 7 is row 0, column 7.
            return board.getCell(position % board.getHeight(), position / board.getHeight());
        }
        return board.getCell(position / board.getWidth(), position % board.getWidth());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps the size and typeface it got when created; only text, alpha,
        // background and colour are set again on every call.
        BingoNumberView cell = (BingoNumberView) convertView;
        if (cell == null) {
            cell = new BingoNumberView(context);
            cell.setSize(cellWidth, cellHeight);
            cell.setTypeface(BingoTheme.getInstance().getFredokaTypeface());
        }
        BingoSquare square = (BingoSquare) getItem(position);
        cell.setPosition(square.getRowIndex(), square.getColumnIndex());
        cell.setNumber(String.valueOf(square.getNumber()));
        // LOCKED squares are drawn at 30% opacity; every other state is fully opaque.
        cell.setAlpha(square.getStatus().equals(CellState.LOCKED) ? 0.3f : 1f);
        // Background and colour are reset in both branches, since a recycled view may still show
        // the previous square's highlight.
        if (ballsVisible && square.isMarked()) {
            cell.setBackgroundDrawable(markedBackground);
            cell.setTextColor(context.getResources().getColor(
                    cellWidth == cellHeight ? ColorIds.squareCellText : ColorIds.cellText));
        } else {
            cell.setBackgroundDrawable(null);
            cell.setTextColor(context.getResources().getColor(ColorIds.boardNumberText));
        }
        return cell;
    }
}
