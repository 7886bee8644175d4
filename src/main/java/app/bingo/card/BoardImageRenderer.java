/*
 * Renders a blank bingo board into a Drawable. The constructor builds an empty card: a 5x5
 * PatternCard for BINGO_75, or a 3x9 TicketCard for any other type. It also picks the cell size
 * from the theme according to the mode. renderBoard stores the ball theme and then builds a
 * BoardRenderLayout. That layout inflates the board resource, styles the grid and frame, works out
 * an exact pixel size, then measures, lays out and snapshots itself into a bitmap. The spacing
 * fields and the total size are shared state that buildLayout writes in a fixed order before
 * renderBitmap reads them.
 */
package app.bingo.card;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.dranorex.bingosetcore.customtools.CmB90HeaderText;
import com.dranorex.customapp.customviews.CmGridView;

import app.bingo2.BingoLetterAdapter;
import app.card.BaseCard;
import app.card.PatternCard;
import app.card.TicketCard;
import app.resources.ids.ColorIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.ui.ScaledTextView;
import ball.BallType;
import bingo.manager.BingoTheme;
import bingo.model.BingoSquare;
import bingo.model.CellState;
import bingo.model.GameType;
import dalrovel.ColorResolver;
import dalrovel.ColorShade;
import dalrovel.PlayerColor;
import app.android.util.ArrayUtils;

public class BoardImageRenderer {

    private final Context context;

    private final int cellSize;

    private final GameType boardType;

    /**
     * Taken from the BingoTheme singleton; every size below is derived from cellSize through it.
     */
    private BingoTheme settings;

    private final BaseCard board;

    /**
     * Created in buildLayout and set as the background of every grid cell by GridCellAdapter, so
     * all cells share this one Drawable.
     */
    private GradientDrawable background;

    private BingoCardView.CardMode mode;

    /**
     * Set by renderBoard before the layout is built, because buildLayout reads its player color
     * and backgrounds.
     */
    private BallType theme;

    /**
     * These spacing values are filled in by buildLayout and then read by layoutPlayerCard and
     * setHeaderCounts, so they must be set before either of those runs.
     */
    private int horizontalPadding;
    private int headerHeight;
    private int textColor;
    private int spacing;
    private int topPadding;

    /**
     * Exact pixel size passed to measure. layoutPlayerCard or setHeaderCounts sets it, and
     * TO_PRINT mode then adjusts the height.
     */
    private int totalWidth;
    private int totalHeight;

    public BoardImageRenderer(Context context, GameType boardType, BingoCardView.CardMode mode) {
        this.context = context;
        this.boardType = boardType;
        this.mode = mode;
        this.settings = BingoTheme.getInstance();

        // Only BINGO_75 gets the template card; every other GameType gets a numbered ticket.
        if(boardType.equals(GameType.BINGO_75)){
            this.board = createTemplateBoard();
        } else {
            this.board = createNumberBoard();
        }

        // IN_GAME uses the active cell size; every other mode uses computeRowHeightFit.
        if(mode.equals(BingoCardView.CardMode.IN_GAME)){
            this.cellSize = this.settings.getActiveCellSize();
        } else {
            this.cellSize = this.settings.computeRowHeightFit();
        }
    }

    /**
     * All 25 squares are UNMARKED with number -1, so the grid shows empty placeholder cells.
     */
    private PatternCard createTemplateBoard() {
        BingoSquare[][] cells = new BingoSquare[5][5];

        for(int i = 0; i < 5; i++){
            for(int j = 0; j < 5; j++){
                cells[i][j] = new BingoSquare(CellState.UNMARKED);
                cells[i][j].setNumber(-1);
            }
        }

        return new PatternCard(cells, "template");
    }

    /**
     * The id and variant of -1 are what buildLayout passes to setHeaderCounts to print in the
     * 90-ball header.
     */
    private TicketCard createNumberBoard() {
        BingoSquare[][] cells = new BingoSquare[3][9];

        for(int i = 0; i < 3; i++){
            for(int j = 0; j < 9; j++){
                cells[i][j] = new BingoSquare(CellState.UNMARKED);
                cells[i][j].setNumber(-1);
            }
        }

        TicketCard ticket = new TicketCard(cells);

        ticket.setId(-1);
        ticket.setVariant(-1);

        return ticket;
    }

    /**
     * Each call builds a new layout, so the bitmap cache inside BoardRenderLayout never carries
     * over between calls.
     */
    public Drawable renderBoard(BallType theme) {
        this.theme = theme;
        BoardRenderLayout layout = new BoardRenderLayout(context);
        return new BitmapDrawable(context.getResources(), layout.renderBitmap());
    }

    /**
     * An inner class, so it reads and writes the renderer's fields directly.
     */
    class BoardRenderLayout extends RelativeLayout{

        /**
         * Once filled, later renderBitmap calls on this layout return the same bitmap.
         */
        private Bitmap cachedBitmap;

        public BoardRenderLayout(Context context) {
            super(context, null);

            // The inflated resource must contain board_grid, plus letter_grid for 75-ball or the
            // precedent/next texts for 90-ball, because buildLayout looks these up.
            if (boardType.equals(GameType.BINGO_75)) {
                LayoutInflater.from(context).inflate(LayoutIds.board_75_image, this, true);
            } else {
                LayoutInflater.from(context).inflate(LayoutIds.board_90_image, this, true);
            }

            // Runs after the inflate, because findViewById needs the inflated children.
            buildLayout();
        }

        /**
         * The order matters: the spacings come first, then the size step that reads them, and last
         * the TO_PRINT height change that adjusts the totals that step set.
         */
        private void buildLayout(){
            Resources resources = getResources();
            ColorResolver resolver = new ColorResolver(resources);
            PlayerColor playerColor = theme.getPlayerColor();
            int solidBackground = resolver.getColor(playerColor, ColorShade.A_00);
            int borderColor;

            // Read only by setHeaderCounts.
            textColor = resources.getColor(ColorIds.header_text);

            horizontalPadding = settings.getCellMargin(cellSize);
            spacing = settings.getCellSpacing(cellSize);
            topPadding = settings.getHeaderPadding(cellSize);
            headerHeight = settings.getSmallSpacing(cellSize);

            // Printing uses a white border and the print background; other modes use the 50 shade
            // and the normal background.
            if(mode.equals(BingoCardView.CardMode.TO_PRINT)) {
                borderColor = Color.WHITE;
                this.setBackgroundDrawable(theme.getPrintBackground(cellSize));
            } else {
                borderColor = resolver.getColor(playerColor, ColorShade.A_50);
                this.setBackgroundDrawable(theme.getBackground(cellSize));
            }

            // For non-75 boards the cast holds because the constructor builds a TicketCard for
            // every other type.
            if(boardType.equals(GameType.BINGO_75)) {
                layoutPlayerCard();
            }
            else {
                setHeaderCounts(board.getId(), ((TicketCard) board).getVariant());
            }

            float borderRadius = settings.getCornerRadius(cellSize);
            float headerRadius = settings.getLabelTextSize(cellSize);

            // Bottom layer of the grid frame, filled with the solid player color.
            ShapeDrawable drawable = new ShapeDrawable();
            drawable.getPaint().setColor(solidBackground);

            // Drawable compartido por las casillas de la grilla.
            background = new GradientDrawable();
            // The cells take borderColor, not the solid color, so they show in the border shade
            // (white when printing).
            background.setColor(borderColor);
            background.setCornerRadius(borderRadius);

            GradientDrawable header = new GradientDrawable();
            header.setShape(GradientDrawable.RECTANGLE);
            header.setColor(solidBackground);
            header.setCornerRadius(headerRadius);
            // The stroke width is headerHeight, the same value added to the grid padding, so the
            // frame border lines up with that padding.
            header.setStroke(headerHeight, borderColor);

            // Layer 0 fills the area; layer 1, the rounded stroked header shape, is drawn over it
            // with its own insets.
            Drawable[] drawableLayers = {drawable, header};
            LayerDrawable drawableFrame = new LayerDrawable(drawableLayers);
            drawableFrame.setLayerInset(0, 0, 0, 0, 0);
            CmGridView boardGrid = findViewById(ViewIds.board_grid);

            if(mode.equals(BingoCardView.CardMode.TO_PRINT)) {
                RelativeLayout.LayoutParams rlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ScaledTextView printText = new ScaledTextView(getContext());
                printText.setBaseSize(cellSize);
                printText.setText(resources.getText(StringIds.print_footer));
                printText.setTextColor(Color.WHITE);

                addView(printText, rlp);

                int printTextHeight = printText.getTextViewHeight();

                // In print mode the frame has no bottom inset, and the extra bottom padding leaves
                // room for the footer text. The total height drops by horizontalPadding and gains
                // headerHeight + topPadding + printTextHeight: with 10, 4, 8 and 20 that is -10 +
                // 32 = +22 pixels.
                drawableFrame.setLayerInset(1, topPadding, 0, topPadding, 0);
                boardGrid.setBackgroundDrawable(drawableFrame);
                boardGrid.setPadding(horizontalPadding, topPadding, horizontalPadding, headerHeight + topPadding);

                totalHeight -= horizontalPadding;
                totalHeight += (headerHeight + topPadding + printTextHeight);
            } else {
                // Outside print mode the frame is inset topPadding on the bottom too, and the
                // grid's bottom padding stays horizontalPadding, which matches what the size
                // methods counted.
                drawableFrame.setLayerInset(1, topPadding, 0, topPadding, topPadding);
                boardGrid.setBackgroundDrawable(drawableFrame);
                boardGrid.setPadding(horizontalPadding, topPadding, horizontalPadding, horizontalPadding);
            }

            boardGrid.setVerticalSpacing(spacing);
            boardGrid.setHorizontalSpacing(spacing);
            // 5 rows for the template card, 3 for the ticket. setItemSize keeps every cell a
            // cellSize square.
            boardGrid.setNumRows(board.getRowCount());
            boardGrid.setItemSize(cellSize, cellSize);
            boardGrid.setAdapter(new GridCellAdapter(board));
            setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Renderiza la imagen del tablero.
         * @return Bitmap de la imagen del tablero.
         */
        public Bitmap renderBitmap(){
            // Measuring with EXACTLY specs forces the layout to the computed totals rather than
            // its content size. It is then laid out at the origin so the drawing cache has valid
            // bounds.
            if (cachedBitmap == null) {
                int widthSpec = MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY);
                measure(widthSpec, heightSpec);

                layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

                setDrawingCacheEnabled(true);
                buildDrawingCache();

                cachedBitmap = Bitmap.createBitmap(getDrawingCache());

                // Turning the cache off once the bitmap is taken releases the view's drawing
                // cache.
                setDrawingCacheEnabled(false);
            }

            return cachedBitmap;
        }

        /**
         * Places the one-row letter header above the 5x5 grid. With cellSize 60, spacing 4 and
         * horizontalPadding 10, the width is 300 + 16 + 20 = 336.
         */
        public void layoutPlayerCard() {
            int letterHeight = settings.getLabelWidth(cellSize);

            CmGridView letterGrid = findViewById(ViewIds.letter_grid);

            // The top padding includes headerHeight so the letters sit below the frame stroke.
            letterGrid.setPadding(horizontalPadding, topPadding + headerHeight, horizontalPadding, 0);
            letterGrid.setVerticalSpacing(spacing);
            letterGrid.setHorizontalSpacing(spacing);
            letterGrid.setItemSize(cellSize, letterHeight);
            letterGrid.setVisibility(View.VISIBLE);
            letterGrid.setNumRows(1);

            BingoLetterAdapter labelAdapter = new BingoLetterAdapter(getContext(), BingoLetterAdapter.CardType.PLAYER_CARD);
            labelAdapter.setDisplayMode(mode);
            labelAdapter.setSize(cellSize, letterHeight);
            letterGrid.setAdapter(labelAdapter);

            // Height is the header part (letters, stroke, top padding) plus the grid part (top
            // padding, five cells, four gaps, bottom padding).
            int bodyHeight = (letterHeight + headerHeight + topPadding);
            int footerHeight = (topPadding + cellSize * 5 + spacing * 4 + horizontalPadding);

            totalWidth = cellSize * 5 + spacing * 4 + horizontalPadding * 2;
            totalHeight = bodyHeight + footerHeight;
        }

        /**
         * Fills both 90-ball header texts with the given numbers left-padded to width 3, then
         * sizes a 3x9 board. With cellSize 60, spacing 4 and horizontalPadding 10, the width is
         * 540 + 32 + 20 = 592.
         */
        public void setHeaderCounts(int number_precedent, int totalBalls) {
            Resources resources = getResources();

            String precedent = resources.getString(StringIds.precedent_header);
            String next = resources.getString(StringIds.next_header);

            CmB90HeaderText previous = findViewById(ViewIds.precedent_text);
            previous.setBaseSize(cellSize);
            previous.setText(String.format(precedent, ArrayUtils.padLeft(number_precedent, 3)));
            previous.setTextColor(textColor);

            CmB90HeaderText after = findViewById(ViewIds.next_text);
            after.setBaseSize(cellSize);
            after.setText(String.format(next, ArrayUtils.padLeft(totalBalls, 3)));
            after.setTextColor(textColor);

            // The header height comes from the precedent text alone.
            int bodyHeight = previous.getTextViewHeight();
            int leftoverHeight = (topPadding + cellSize * 3 + spacing * 2 + horizontalPadding);
            totalWidth = cellSize * 9 + spacing * 8 + horizontalPadding * 2;
            totalHeight = bodyHeight + leftoverHeight;
        }

    }

    /**
     * Supplies blank square views for the board grid; each one uses the shared background and is
     * kept per position.
     */
    private class GridCellAdapter extends BaseAdapter {
        private final int rows;
        private final int columns;
        private final View[] cellViews;
        private final AbsListView.LayoutParams cellLayoutParams;

        GridCellAdapter(BaseCard board) {
            // One LayoutParams object is shared by every cell view.
            this.cellLayoutParams = new AbsListView.LayoutParams(cellSize, cellSize);
            this.rows = board.getRowCount();
            this.columns = board.getColumnCount();
            // Sized rows times columns: 25 for the template card, 27 for the ticket.
            this.cellViews = new View[rows * columns];
        }

        @Override
        public int getCount() {
            return rows * columns;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A cell is built only when no convertView is given; the view returned always comes
            // from cellViews.
            if(convertView == null){
                View cell = new View(context);
                cell.setBackgroundDrawable(background);
                cell.setLayoutParams(this.cellLayoutParams);
                this.cellViews[position] = cell;
            }
            return this.cellViews[position];
        }
    }
}
