/*
 * Supplies the views for a bingo card grid in row-major order. getItem turns a position into a row
 * and column and fetches that square. getView creates each cell view once and caches it by
 * position: an EMPTY square becomes a tinted frame image, and any other square becomes a
 * BingoNumberView. On later calls the cached number view is restyled from the square's current
 * status, so status changes show when the grid refreshes. The backgrounds, colors and font are
 * built once in the constructor from the theme and the board's player color.
 */
package app.bingo.card;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.bingo2.BingoNumberView;
import app.card.BaseCard;
import app.card.PatternCard;
import app.resources.ids.ColorIds;
import app.resources.ids.DrawableIds;
import bingo.manager.BingoTheme;
import bingo.model.BingoSquare;
import bingo.model.CellState;
import dalrovel.ColorResolver;
import dalrovel.ColorShade;
import dalrovel.PlayerColor;

class CardCellAdapter extends BaseAdapter{

    /**
     * Cached cell views indexed by position; getCount must not exceed this array's length.
     */
    private final View[] cells;

    private final BaseCard board;

    // Resource attributes
    private final int emptyTint;
    /**
     * Text color for MARKED, CORRECT and INCORRECT squares; the unmarked color doubles as their
     * shadow color.
     */
    private final int activeTextColor;
    private final int unmarkedTextColor;

    /**
     * MARKED and CORRECT both use a green stroke, and INCORRECT uses a red one.
     */
    private final Drawable markedBackground;
    private final Drawable incorrectBackground;
    private final Drawable correctBackground;

    private final Typeface numberTypeface;

    private final Context context;
    private final int rowCount;
    private final int columnCount;

    private final int cellSize;
    private final float textSize;
    private final int cellPadding;

    CardCellAdapter(Context context, BaseCard board, int number_cell_size) {
        this.context = context;

        BingoTheme settings = BingoTheme.getInstance();

        Resources localResources = context.getResources();
        ColorResolver colorResolver = new ColorResolver(localResources);
        PlayerColor playerColor = board.getColor().getPlayerColor();

        this.cellSize = number_cell_size;

        // The 600 shade of the player's color, used to tint the empty-cell frame image.
        this.emptyTint = colorResolver.getColor(playerColor, ColorShade.A_600);
        int cell_stroke_color = colorResolver.getColor(playerColor, ColorShade.A_50);

        this.textSize = settings.getCaptionSize(number_cell_size);

        // Using gradient drawable
        GradientDrawable gd = new GradientDrawable();
        int cell_color = Color.GRAY;
        gd.setColor(cell_color);

        // Getting border width and setting border color
        int cell_border_width = settings.getSmallPadding(number_cell_size);
        gd.setStroke(cell_border_width, cell_stroke_color);

        //Getting radius and applying to gradient drawable
        float corner_radius = settings.getCornerRadius(number_cell_size);
        gd.setCornerRadius(corner_radius);

        this.markedBackground = settings.createGradientStroke(PlayerColor.GREEN, (float) number_cell_size);
        this.incorrectBackground = settings.createGradientStroke(PlayerColor.RED, (float) number_cell_size);
        this.correctBackground = settings.createGradientStroke(PlayerColor.GREEN, (float) number_cell_size);

        this.activeTextColor = localResources.getColor(ColorIds.marked_cell_text);
        this.unmarkedTextColor = localResources.getColor(ColorIds.cardCellText);

        // 25 views for a PatternCard and 27 for any other card, matching 5x5 and 3x9 grids.
        if(board instanceof PatternCard)
            this.cells = new View[25];
        else
            this.cells = new View[27];

        // These two counts drive getCount and the position-to-square mapping in getItem.
        this.rowCount    = board.getRowCount();
        this.columnCount = board.getColumnCount();

        // Getting Bingo digital numbers font
        this.numberTypeface = BingoTheme.getInstance().getFredokaTypeface();

        // Padding around the empty-cell frame image
        this.cellPadding = this.cellSize / 11;

        // Integer division: a cellSize of 66 gives 6 pixels of padding, and any size below 11
        // gives 0.
        this.board = board;
    }

    @Override
    public int getCount() {
        // One view per square, for example 3 * 9 = 27 for a ticket.
        return this.rowCount * this.columnCount;
    }

    @Override
    public Object getItem(int cell) {
        int row = 0;
        int col = 0;

        // Finds the row whose index range contains the cell. With 9 columns, cell 20 fails rows 0
        // and 1, then row 2 covers 18..26, so it maps to row 2, column 2. A cell outside every row
        // leaves both at 0 and returns square (0,0).
        for(int i = 0; i < rowCount; i++){
            int rowStartIndex = i * columnCount;
            if(cell < rowStartIndex  || cell > rowStartIndex + columnCount - 1) {
                continue;
            }
            row = i;
            col = cell - rowStartIndex;
            break;
        }

        return board.getSquare(row, col);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int cellIndex, View view, ViewGroup parent) {
        // The convertView argument is not used; views always come from the cells cache.
        BingoSquare square = (BingoSquare) this.getItem(cellIndex);

        if(this.cells[cellIndex] == null){
            // Empty squares get a padded, tinted frame image and no number, and on later calls
            // none of the status branches restyle them.
            if(square.getStatus().equals(CellState.EMPTY)) {
                ImageView frame = new ImageView(context);

                // Create layout parameters with no parent at this point
                AbsListView.LayoutParams emptyLayoutParams = new AbsListView.LayoutParams(cellSize, cellSize);
                frame.setPadding(this.cellPadding, this.cellPadding, this.cellPadding, this.cellPadding);

                frame.setLayoutParams(emptyLayoutParams);
                frame.setImageResource(DrawableIds.empty_cell_frame);
                frame.setColorFilter(this.emptyTint);

                // Add the view to the list for later reference
                this.cells[cellIndex] = frame;

            } else {
                BingoNumberView cell = new BingoNumberView(context);

                // Adding cells
                cell.setSize(cellSize, cellSize);
                cell.setTypeface(this.numberTypeface);
                // The square's number is shown as plain decimal text.
                cell.setNumber(String.valueOf(square.getNumber()));
                cell.setPosition(square.getRowIndex(), square.getColumnIndex());

                // Add the view to the list for later reference
                this.cells[cellIndex] = cell;

                // Set visual characteristics depending on the squareStatus
                if(square.getStatus().equals(CellState.MARKED)) {

                    // A status other than the four handled here leaves the new view with its
                    // default look.
                    applyMarkedStyle(cellIndex);

                } else if(square.getStatus().equals(CellState.UNMARKED)) {

                    applyUnmarkedStyle(cellIndex);

                } else if(square.getStatus().equals(CellState.INCORRECT)) {

                    applyIncorrectStyle(cellIndex);

                } else if(square.getStatus() == CellState.CORRECT){

                    applyCorrectStyle(cellIndex);

                }
            }
        }

        else {
            // Restyles the cached view on every call, so a status change shows after the adapter
            // is asked for the view again.
            if(square.getStatus() == CellState.MARKED) {
                applyMarkedStyle(cellIndex);
            } else if(square.getStatus() == CellState.UNMARKED) {
                applyUnmarkedStyle(cellIndex);
            } else if(square.getStatus() == CellState.INCORRECT) {
                applyIncorrectStyle(cellIndex);
            } else if (square.getStatus() == CellState.CORRECT) {
                applyCorrectStyle(cellIndex);
            }
        }

        return this.cells[cellIndex];
    }

    /**
     * CORRECT, INCORRECT and MARKED differ only in background. All three use a glow shadow with
     * radius textSize and no offset, plus the active text color.
     */
    private void applyCorrectStyle(int cellIndex) {
        //        Activate cell
        this.cells[cellIndex].setBackgroundDrawable(this.correctBackground);
        ((BingoNumberView) this.cells[cellIndex]).setShadow(this.textSize, 0f, 0f, this.unmarkedTextColor);
        ((BingoNumberView) this.cells[cellIndex]).setTextColor(this.activeTextColor);
    }

    private void applyIncorrectStyle(int cellIndex) {
        //        Activate cell
        this.cells[cellIndex].setBackgroundDrawable(this.incorrectBackground);
        ((BingoNumberView) this.cells[cellIndex]).setShadow(this.textSize, 0f, 0f, this.unmarkedTextColor);
        ((BingoNumberView) this.cells[cellIndex]).setTextColor(this.activeTextColor);
    }

    private void applyMarkedStyle(int cellIndex) {
        //        Activate cell
        this.cells[cellIndex].setBackgroundDrawable(this.markedBackground);
        ((BingoNumberView) this.cells[cellIndex]).setShadow(this.textSize, 0f, 0f, this.unmarkedTextColor);
        ((BingoNumberView) this.cells[cellIndex]).setTextColor(this.activeTextColor);
    }

    // Set default background and color with no shadow
    private void applyUnmarkedStyle(int cellIndex) {
        // Clears the background and sets a zero-radius transparent shadow, undoing any earlier
        // styled state on a reused cached view.
        this.cells[cellIndex].setBackgroundDrawable(null);
        ((BingoNumberView) this.cells[cellIndex]).setShadow(0, 0f, 0f, Color.TRANSPARENT);
        ((BingoNumberView) this.cells[cellIndex]).setTextColor(this.unmarkedTextColor);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored rather than passed on, because the base observable throws
        // IllegalArgumentException for null.
        if(observer != null){
            super.unregisterDataSetObserver(observer);
        }
    }
}
