/*
 * Displays one bingo card as a grid of number cells and works out its pixel width and height from
 * a theme cell size. bindCard must run first: it picks the cell size by mode, derives every
 * spacing from it, builds the grid, then lays out a pattern card or a ticket card with two header
 * labels, adding caption height when printing. In game, tapping a cell toggles it and saves the
 * game; in choose mode, taps refresh a check mark from the filter.
 */
package app.bingo.card;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dranorex.bingosetcore.customtools.CmB90HeaderText;
import com.dranorex.customapp.customviews.CmCheckImageView;
import com.dranorex.customapp.customviews.CmGridView;

import app.bingo2.BingoNumberView;
import app.card.BaseCard;
import app.card.PatternCard;
import app.card.TicketCard;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.ui.ScaledTextView;
import bingo.manager.BingoTheme;
import bingo.manager.GameManager;
import bingo.model.GameType;
import dalrovel.ColorResolver;
import dalrovel.ColorShade;
import dalrovel.PlayerColor;
import app.android.util.ArrayUtils;

public class BingoCardView extends RelativeLayout implements AdapterView.OnItemClickListener, View.OnClickListener {
    public interface CardFilter {
	public boolean isCardMarked(BaseCard virtualCard);
    }

    public enum CardMode {
	CHOOSE, TO_PRINT, IN_GAME
    }

    /**
     * All sizes are pixels derived from cellSize; cardWidth and cardHeight are valid only after
     * bindCard.
     */
    private int cardHeight, cardWidth, edgePadding, cellSize, spacing, shadowColor, paddingTop, headerHeight;
    private float shadowRadius;

    private BaseCard virtualCard;

    /**
     * Defaults to IN_GAME, so clicks before bindCard skip the choose branch and never touch
     * checkImage, which is only looked up in bindCard.
     */
    private CardMode mode = CardMode.IN_GAME;
    private ImageView checkImage;
    private CardFilter filter;
    private BingoTheme settings;

    private GameManager game;
    private CmGridView gridView;

    public BingoCardView (Context context, GameType gameType) {
	super(context);
	// The 75-ball layout is used only for BINGO_75; every other game type gets the 90-ball layout.
	if (gameType.equals(GameType.BINGO_75)) {
	    LayoutInflater.from(context).inflate(LayoutIds.card75, this, true);
	} else {
	    LayoutInflater.from(context).inflate(LayoutIds.card90, this, true);
	}
	settings = BingoTheme.getInstance();
    }

    private void addPrintHeaderHeight () {
	ScaledTextView text = new ScaledTextView(getContext());
	text.setBaseSize(cellSize);
	text.setText(getResources().getText(StringIds.printCaption));
	int textHeight = text.getTextViewHeight();
	// Swaps the bottom edge padding for print footer space (headerHeight plus paddingTop) plus the
	// caption height at this cell size, so it must run after the base height is set.
	cardHeight -= edgePadding;
	cardHeight += (headerHeight + paddingTop + textHeight);
    }

    private void updateCheckVisibility () {
	if (filter != null) {
	    // The filter decides the mark; with no filter the check mark keeps its current visibility.
	    boolean marked = filter.isCardMarked(getVirtualPlayerCard());
	    checkImage.setVisibility(marked ? View.VISIBLE : View.GONE);
	}
    }

    private void layoutInGameCard () {
	int labelWidth = settings.getLabelWidth(cellSize);
	int offset = (paddingTop + headerHeight + labelWidth);
	// A 5 by 5 grid: with cellSize 40, spacing 4 and edgePadding 6 the width is 200 + 16 + 12 =
	// 228.
	cardWidth = (5 * cellSize + 4 * spacing + 2 * edgePadding);
	cardHeight = (5 * cellSize + 4 * spacing) + edgePadding + offset + paddingTop;
	if (gridView != null) {
	    gridView.setPadding(edgePadding, paddingTop + offset, edgePadding, edgePadding);
	}
    }

    private void bindHeaderText (int id, int variant) {
	String leftFormat = getResources().getString(StringIds.headerLeftFormat);
	String rightFormat = getResources().getString(StringIds.headerRightFormat);

	CmB90HeaderText leftHeader = findViewById(ViewIds.headerLeft);
	leftHeader.setText(String.format(leftFormat, ArrayUtils.padLeft(id, 3)));
	leftHeader.setBaseSize(cellSize);
	leftHeader.setShadowLayer(shadowRadius, 0, 0, shadowColor);
	leftHeader.setPadding(edgePadding, 0, 0, 0);
	CmB90HeaderText rightHeader = findViewById(ViewIds.headerRight);
	rightHeader.setText(String.format(rightFormat, ArrayUtils.padLeft(variant, 3)));
	rightHeader.setBaseSize(cellSize);
	rightHeader.setShadowLayer(shadowRadius, 0, 0, shadowColor);
	rightHeader.setPadding(0, 0, edgePadding, 0);

	if (mode != null && mode.equals(CardMode.TO_PRINT)) {
	    leftHeader.setTextColor(Color.WHITE);
	    rightHeader.setTextColor(Color.WHITE);
	}
	setOnClickListener(this);

	int textHeight = leftHeader.getTextViewHeight();
	// Nine columns and three rows: with cellSize 40, spacing 4 and edgePadding 6 the width is 360
	// + 32 + 12 = 404; the height adds the header text above the grid.
	cardWidth = (9 * cellSize + 8 * spacing + 2 * edgePadding);
	cardHeight = (3 * cellSize + 2 * spacing + edgePadding) + textHeight + paddingTop;
	if (gridView != null)
	    gridView.setPadding(edgePadding, paddingTop, edgePadding, edgePadding);
    }

    private void loadDimensions () {
	edgePadding = settings.getCellMargin(cellSize);
	spacing = settings.getCellSpacing(cellSize);
	shadowRadius = settings.getCaptionSize(cellSize);
	paddingTop = settings.getHeaderPadding(cellSize);
	headerHeight = settings.getSmallSpacing(cellSize);
    }

    // ******** PUBLIC ********

    public void bindCard (BaseCard virtualCard, CardMode mode) {
	// In game the theme's active cell size is used and the game manager is kept for saving; other
	// modes use a size fitted to the row height.
	if (mode.equals(CardMode.IN_GAME)) {
	    cellSize = settings.getActiveCellSize();
	    game = GameManager.getInstance();
	} else {
	    cellSize = settings.computeRowHeightFit();
	}
	this.mode = mode;

	// Must follow the cellSize choice, since every spacing is computed from it.
	loadDimensions();
	PlayerColor c = virtualCard.getColor().getPlayerColor();
	shadowColor = new ColorResolver(getResources()).getColor(c, ColorShade.A_800);

	this.virtualCard = virtualCard;

	CardCellAdapter adapter = new CardCellAdapter(getContext(), this.virtualCard, cellSize);

	// Configure gridview.
	gridView = findViewById(ViewIds.cardGrid);
	gridView.setVerticalSpacing(spacing);
	gridView.setHorizontalSpacing(spacing);
	gridView.setNumRows(virtualCard.getRowCount());
	gridView.setItemSize(cellSize, cellSize);
	gridView.setAdapter(adapter);
	gridView.setOnItemClickListener(this);

	// Pattern cards are sized by layoutInGameCard, whose grid padding is then replaced here; a
	// print card gets extra bottom padding for the caption.
	if (virtualCard instanceof PatternCard) {
	    layoutInGameCard();
	    int labelWidth = settings.getLabelWidth(cellSize);
	    int offset = paddingTop + headerHeight + labelWidth;
	    if (mode.equals(CardMode.TO_PRINT)) {
		addPrintHeaderHeight();
		gridView.setPadding(edgePadding, offset + paddingTop, edgePadding, paddingTop + headerHeight);
	    } else {
		gridView.setPadding(edgePadding, offset + paddingTop, edgePadding, edgePadding);
	    }
	} else {
	    // Any card that is not a PatternCard is treated as a TicketCard; another BaseCard subtype
	    // would fail this cast.
	    TicketCard tcard = (TicketCard) virtualCard;
	    bindHeaderText(virtualCard.getId(), tcard.getVariant());

	    if (mode.equals(CardMode.TO_PRINT)) {
		addPrintHeaderHeight();
		gridView.setPadding(edgePadding, paddingTop, edgePadding, headerHeight + paddingTop);
	    } else {
		gridView.setPadding(edgePadding, paddingTop, edgePadding, edgePadding);
	    }
	}

	// Right and bottom margins of 30% of a cell; for cellSize 40 that is 12 pixels.
	int offset = (int) (0.3F * cellSize);
	checkImage = findViewById(ViewIds.checkImage);
	((LayoutParams) checkImage.getLayoutParams()).setMargins(0, 0, offset, offset);
	// At bind time the mark shows only for frozen cards in CHOOSE mode; later taps use the filter
	// instead.
	checkImage.setVisibility(getVirtualPlayerCard().isFrozen() && this.mode == CardMode.CHOOSE ? View.VISIBLE : View.GONE);
    }

    public int getCardHeight () {
	return cardHeight;
    }

    public int getCardWidth () {
	return cardWidth;
    }

    public BaseCard getVirtualPlayerCard () {
	return virtualCard;
    }

    // ******* LISTENER STUFFS ******

    @Override
    public void onClick (View v) {
	if (mode == CardMode.CHOOSE) {
	    updateCheckVisibility();
	}
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {

	if (mode == CardMode.IN_GAME) {
	    if (view instanceof BingoNumberView) {
		BingoNumberView cell = (BingoNumberView) view;
		int row = cell.getRowIndex();
		int column = cell.getColumnIndex();
		// Toggles by the cell's own row and column, not the grid position, then redraws and saves;
		// game is non-null here because bindCard stores it for IN_GAME.
		virtualCard.toggle(row, column);
		((CardCellAdapter) gridView.getAdapter()).notifyDataSetChanged();

		game.saveGame();
	    }
	} else if (mode == CardMode.CHOOSE) {
	    updateCheckVisibility();
	}
    }

    // ********** PUBLIC ********

    public void setListener (CardFilter filter) {
	this.filter = filter;
    }
}
