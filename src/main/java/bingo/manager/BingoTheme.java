/*
 * Computes layout sizes and builds drawables for a bingo screen, working from the screen-derived
 * values inherited from BaseTheme (screenWidth, baseSize, the base unit and the available area).
 * initInstance creates one shared instance, and getInstance reads it back. The constructor fixes
 * boardCellSize once. updateCellSizes must run for a board and game type before getActiveCellSize,
 * setActiveSize or hasSizeChanged return anything but 0 or false. Most size helpers scale a cell
 * size or baseSize by a fixed factor and truncate to int; the fitting routines combine them and
 * shrink a candidate cell size one pixel at a time until the grids fit. The drawable factories
 * assemble GradientDrawable, LayerDrawable and StateListDrawable objects from ColorIds colours,
 * and loadDrawables fills a per-colour cache of rendered boards that getCachedDrawable reads.
 */
package bingo.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.dranorex.bingosetcore.customtools.CmB90HeaderText;

import app.ads.AdsManager;
import ball.BallType;
import app.bingo.card.BingoCardView;
import app.bingo.card.BoardImageRenderer;
import app.card.BaseCard;
import app.card.PatternCard;
import app.resources.ids.ColorIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.StringIds;
import theme.BaseTheme;
import app.ui.WrappedTextDrawable;
import app.android.util.ArrayUtils;
import bingo.model.GameType;
import dalrovel.BoardType;
import dalrovel.ColorResolver;
import dalrovel.ColorShade;
import dalrovel.PlayerColor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BingoTheme extends BaseTheme {
    /**
     * Raw map from keys of the form colour name, underscore, game type name to rendered board
     * drawables. loadDrawables clears and refills it, and getCachedDrawable reads it, getting null
     * for any key never put.
     */
    private Map drawableCache = new HashMap();

    /**
     * Pairs each player colour with the resource id of its ball border colour. Declaration order
     * matters, because getResIdAt and getResIdForLetter pick constants by position.
     */
    public enum BallColor {
        RED(PlayerColor.RED, ColorIds.ballBorderRed),
        AMBER(PlayerColor.AMBER, ColorIds.ballBorderAmber),
        GREEN(PlayerColor.GREEN, ColorIds.ballBorderGreen),
        BLUE(PlayerColor.BLUE, ColorIds.ballBorderBlue),
        PURPLE(PlayerColor.PURPLE, ColorIds.ballBorderPurple),
        ;

        private final PlayerColor color;
        private final int resId;

        private BallColor(PlayerColor color, int resId) {
            this.color = color;
            this.resId = resId;
        }

        /**
         * Indexes values() directly, so index must be 0 to 4; any other value throws
         * ArrayIndexOutOfBoundsException.
         */
        public static int getResIdAt(int index) {
            return BallColor.values()[index].getResId();
        }

        /**
         * The letters map to the enum in declaration order, so reordering the constants recolours
         * the balls. Only upper-case B, I, N, G and O are matched. Every other character falls
         * back to ColorIds.ballBorderNone.
         */
        public static int getResIdForLetter(char letter) {
            switch (letter) {
                case 'B': return BallColor.getResIdAt(0);
                case 'I': return BallColor.getResIdAt(1);
                case 'N': return BallColor.getResIdAt(2);
                case 'G': return BallColor.getResIdAt(3);
                case 'O': return BallColor.getResIdAt(4);
                default: return ColorIds.ballBorderNone;
            }
        }

        public int getResId() {
            return resId;
        }

        public PlayerColor getColor() {
            return color;
        }
    }

    /**
     * Cell size in pixels that callers read through getActiveCellSize. updateCellSizes sets it to
     * fitCellSize, and setActiveSize switches it between fitCellSize and fallbackCellSize; it
     * stays 0 until one of them runs.
     */
    private int activeCellSize;

    /**
     * Largest cell size that updateCellSizes found for which the whole card layout fits both the
     * available width and the available height.
     */
    private int fitCellSize;

    /**
     * Second cell size from updateCellSizes. It equals fitCellSize when useFitSize is set;
     * otherwise it is fitted to one constraint only (height for 75-ball, width for 90-ball), so it
     * can differ from fitCellSize.
     */
    private int fallbackCellSize;

    /**
     * Cell size for the board, set once in the constructor by computeBoardCellSize and left alone
     * by updateCellSizes.
     */
    private int boardCellSize;

    /**
     * computeBoardCellSize reads screenWidth, baseSize and getAvailableWidth from BaseTheme, so it
     * can only run here after super(activity). Its result is fixed for the life of this instance.
     */
    public BingoTheme(Activity activity) {
        super(activity);

        computeBoardCellSize();
    }

    /**
     * Height of a side panel holding featureCount items: the span from getGridSpan, the title
     * spacing, and a base unit plus two half base units. The halves are truncated first, so with
     * baseUnit 31 the last term is 31 + 2 * 15 = 61, not 62.
     */
    private int getPanelHeight(int featureCount) {
        int baseUnit = getBaseUnit();
        int gridSpan = getGridSpan(featureCount);
        int headerMargin = getTitleSpacing();
        int halfBase = baseUnit / 2;
        int baseHeight = baseUnit + (2 * halfBase);
        return gridSpan + headerMargin + baseHeight;
    }

    /**
     * Oval with a three-stop radial gradient. Its centre sits at 45% across and 1% down, so the
     * centre colour lands near the top edge. The baseSize parameter shadows the inherited field,
     * so the radius follows the size passed in: baseSize plus a sixth, which is 140 for 120.
     */
    private Drawable createRadialGlow(int baseSize) {
        int bg = this.resources.getColor(ColorIds.glowCentre);
        int bgDark = this.resources.getColor(ColorIds.glowDark);
        int bgLight = this.resources.getColor(ColorIds.glowLight);
        int[] parts = new int[]{bg, bgDark, bgLight};
        GradientDrawable glow = new GradientDrawable();
        glow.setShape(GradientDrawable.OVAL);
        glow.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        glow.setColors(parts);
        glow.setGradientCenter(0.45f, 0.01f);
        float width = baseSize;
        glow.setGradientRadius(width + width / 6);
        return glow;
    }

    /**
     * Total height in pixels of one card with rowCount rows at cellSize: header padding, header
     * height, the rows, the gaps between them and one cell margin at the bottom. updateCellSizes
     * compares it with the height it has while shrinking a candidate size.
     */
    private int measureHeaderHeight(Context context, int cellSize, int rowCount) {
        int margin = getCellMargin(cellSize);
        int spacing = getCellSpacing(cellSize);
        int padding = getHeaderPadding(cellSize);
        int labelWidth = getLabelWidth(cellSize);
        int smallMargin = getSmallSpacing(cellSize);
        int height;
        // A 5-row card gets a header built from label width, small spacing and padding. Any other
        // row count builds a CmB90HeaderText with a sample number padded to 3 digits and uses its
        // laid-out height. That height depends on the text, so it cannot be derived from cellSize
        // alone.
        if (rowCount == 5) {
            height = labelWidth + smallMargin + padding;
        } else {
            // Measure the 90-ball header text at this cell size
            String templateText = context.getResources().getString(StringIds.cardHeaderFormat);
            CmB90HeaderText headerText = new CmB90HeaderText(context);
            headerText.setText(String.format(templateText, ArrayUtils.padLeft(9, 3)));
            headerText.setBaseSize(cellSize);
            headerText.setPadding(margin, 0, 0, 0);
            height = headerText.getTextViewHeight();
        }
        // With cellSize 100 and 5 rows: padding 11, header 60 + 5 + 11 = 76, rows 500, gaps 4 * 5
        // = 20, margin 22, giving 629. Only one margin is added here, whereas getGridHeight adds
        // two.
        return padding + height + (cellSize * rowCount) + ((rowCount - 1) * spacing) + margin;
    }

    /**
     * Extent along one axis of count cells: the cells themselves, count - 1 gaps from
     * getCellSpacing and a getCellMargin at each end. Callers use it for widths as well as
     * heights. For cellSize 100 and count 5: margin 22, spacing 5, so 500 + 44 + 20 = 564.
     */
    private int getGridHeight(int cellSize, int count) {
        int cellSizeUnit = getCellMargin(cellSize);
        int cellSpacing = getCellSpacing(cellSize);
        return (cellSize * count) + (cellSizeUnit * 2) + ((cellSpacing * (count - 1)));
    }

    /**
     * Creates the shared instance only when none exists. Later calls, even with another activity,
     * keep the first instance and the measurements it took.
     */
    public static void initInstance(Activity activity) {
        if (instance == null)
            instance = new BingoTheme(activity);
    }

    /**
     * Intrinsic size of the dot from createSmallDot: 2.04% of baseSize, truncated.
     */
    private int getSmallIconSize() {
        return (int) (baseSize * 0.0204f);
    }

    /**
     * On screens at least 960 pixels wide, fits three 5-cell grids side by side in the available
     * width. Narrower screens take 10.98% of baseSize directly, with no fitting.
     */
    private void computeBoardCellSize() {
        int cellWidth;
        if (screenWidth >= 960) {
            float cellRatio = 0.1098f;
            int cellCount = 5;
            int availableWidth = getAvailableWidth();
            int baseUnit = getBaseUnit();
            int mediumIcon = getMediumIconSize();
            int twoThirdsBase = ((baseUnit / 3) * 2);
            int halfBase = baseUnit / 2;
            // Width left after three base units, a medium icon and two thirds of a base unit are
            // taken from the available width. The three grids plus a half-base gap on each side
            // must fit in it.
            int remainingSpace = availableWidth - (baseUnit + (2 * baseUnit) + mediumIcon + twoThirdsBase);

            // Shrink the cell ratio until three 5-row grids fit in the remaining width
            int gridDimensions, totalGridWidth;
            // Each pass derives a cell width from the current ratio and then lowers the ratio by
            // 0.001 before the test, so the stored cellWidth is the one that was tested. For an
            // available width of 1800, each pass shrinks the cell by about 1.8 pixels.
            while (true) {
                cellWidth = (int) (availableWidth * cellRatio);
                gridDimensions = getGridHeight(cellWidth, cellCount);
                totalGridWidth = gridDimensions * 3 + (halfBase * 2);
                cellRatio -= 0.001f;
                if (remainingSpace >= totalGridWidth) break;
            }
            boardCellSize = cellWidth;
        } else {
            boardCellSize = (int) (baseSize * 0.1098f);
        }
    }

    /**
     * Size of the large dot in createLargeDot, and part of the horizontal chrome that
     * computeBoardCellSize and computeAvailableSize subtract.
     */
    private int getMediumIconSize() {
        return (int) (baseSize * 0.0407f);
    }

    /**
     * Returns the field set by initInstance, cast to BingoTheme. Before initInstance it returns
     * null. If another BaseTheme subclass filled the shared field, the cast throws
     * ClassCastException.
     */
    public static BingoTheme getInstance() {
        return (BingoTheme) instance;
    }

    /**
     * Length of a row of featureCount squares of getCellSizeUnit size, with getSpacing gaps
     * between them and a getHalfPadding at each end. With a unit of 40: spacing 5 and half padding
     * 8, so 5 features give 200 + 20 + 16 = 236.
     */
    private int getGridSpan(int featureCount) {
        int margin = getCellSizeUnit();

        int spacing = getSpacing(margin);

        int halfBase = getHalfPadding(margin);
        int spanGridBase = margin * featureCount;
        int spacingGrid = spacing * (featureCount - 1);
        return spanGridBase + spacingGrid + (halfBase * 2);
    }

    /**
     * 3.13% of the cell size, truncated, so any cell size below 32 gives 0.
     */
    public int getSmallPadding(int cellSize) {
        float multiplier = 0.0313f;
        return (int) (cellSize * multiplier);
    }

    /**
     * Returned as a float without truncation, unlike the int helpers: 100 gives 14.4.
     */
    public float getLabelTextSize(int cellSize) {
        float multiplier = 0.144f;
        return cellSize * multiplier;
    }

    /**
     * Width and height of a card grid at cellSize, using getInnerPadding margins and getGapSize
     * gaps, returned as {width, height}. For cellSize 100, 5 rows and 5 columns: margins of 20,
     * gaps of 10, width 500 + 40 + 40 = 580, height 40 + 600 + 40 = 680. The header row adds a
     * cell but no gap.
     */
    public int[] computeGridSize(int cellSize, int rowCount, int columnCount) {
        int cellMargin = getInnerPadding(cellSize);
        int cellSpacing = getGapSize(cellSize);
        int paddedMargin = cellMargin * 2;
        int gridWidth = cellSize * columnCount + paddedMargin + (columnCount - 1) * cellSpacing;
        // Five-row cards reserve one extra row for the header
        int rows = rowCount == 5 ? 6 : rowCount;
        int gridHeight = paddedMargin + (cellSize * rows) + ((rowCount - 1) * cellSpacing);
        return new int[]{gridWidth, gridHeight};
    }

    /**
     * Same 20% factor as getHalfPadding; computeGridSize and getRowWidth use this one as the
     * margin on each side.
     */
    public int getInnerPadding(int cellSize) {
        return (int) (cellSize * 0.2f);
    }

    /**
     * Returns {width, height} left for cards after the fixed chrome. Width always loses a base
     * unit, a medium icon and two thirds of a base unit; BOARD_AND_CARDS also takes away a side
     * panel sized for 5 items in 75-ball and 6 otherwise. Height loses the top block for
     * BOARD_AND_CARDS or the footer otherwise, and then the ad space.
     */
    public int[] computeAvailableSize(BoardType boardType, GameType gameType) {
        AdsManager adsManager = AdsManager.getInstance();
        int totalWidth = getAvailableWidth();
        int boardHeight = getAvailableHeight();
        int baseUnit = getBaseUnit();
        int mediumIcon = getMediumIconSize();
        int twoThirdsBase = (baseUnit / 3) * 2;
        // The banner height is used only when AdsManager reports an ad ready; otherwise one base
        // unit is reserved. The result therefore depends on the ad state at the moment of the
        // call.
        int adOffset = adsManager.isAdReady() ? adsManager.getBannerHeight() : baseUnit;
        int horizontalPadding = baseUnit + mediumIcon + twoThirdsBase;
        int availableWidth = totalWidth - horizontalPadding;
        int consumedHeight;

        if (boardType.equals(BoardType.BOARD_AND_CARDS)) {
            // The top block is the board area from getTotalHeight plus one margin unit.
            int topHeight = getTotalHeight() + getMarginUnit();
            int panelHeight = getPanelHeight(gameType.equals(GameType.BINGO_75) ? 5 : 6);
            consumedHeight = topHeight;
            availableWidth -= panelHeight;
        } else {
            consumedHeight = getFooterHeight();
        }
        int availableHeight = boardHeight - consumedHeight - adOffset;
        return new int[]{availableWidth, availableHeight};
    }

    /**
     * 29.2% of the cell size, truncated to whole pixels by the int cast and then widened back to
     * float: 100 gives 29.0.
     */
    public float getLineSpacing(int cellSize) {
        float multiplier = 0.292f;
        return (int) (cellSize * multiplier);
    }

    /**
     * Fits the card cell size for the given board and game type into the area from
     * computeAvailableSize, storing fitCellSize, fallbackCellSize and activeCellSize. Each branch
     * starts from an estimate and lowers it by one pixel until every check passes, so the work
     * grows with how far the estimate overshoots.
     */
    public void updateCellSizes(Context context, BoardType boardType, GameType gameType) {
        int baseUnit = getBaseUnit();
        int marginDiv = baseUnit / 2;
        int[] availableSize = computeAvailableSize(boardType, gameType);
        int availableWidth = availableSize[0];
        int availableHeight = availableSize[1];
        // axisCount is how many cards are laid side by side in the 75-ball checks. It starts at 3
        // and drops to 2 for a wide board-and-cards layout and for any narrow screen.
        int axisCount = 3;
        int gridWidth;
        int gridHeight;
        int gridDimensions;
        int cellMarginProduct;
        if (gameType.equals(GameType.BINGO_75)) {
            // Twice the truncated half base unit, so with baseUnit 31 both width and height lose
            // 30.
            int doubleMargin = (marginDiv * 2);
            gridWidth = availableWidth - doubleMargin;
            gridHeight = availableHeight - doubleMargin;
            // Starting estimates: a fifth of the height on a wide board-and-cards layout, a
            // fifteenth of the width on other wide layouts, and a tenth of the width on narrow
            // screens.
            if (screenWidth >= 960) {
                if (boardType.equals(BoardType.BOARD_AND_CARDS)) {
                    fitCellSize = gridHeight / 5;
                    axisCount = 2;
                } else {
                    fitCellSize = gridWidth / 15;
                }
            } else {
                fitCellSize = gridWidth / 10;
                axisCount = 2;
            }
            // A size passes when axisCount 5-column grids plus the half-base gaps between them fit
            // the width, and one full 5-row card fits the height. With gridWidth 1000, axisCount 2
            // and marginDiv 15: size 87 gives 493 per grid and 1001 in all, too wide; size 86
            // gives 484 and 983, which fits if its card height does too.
            while (true) {
                int cellValue = fitCellSize;
                gridDimensions = getGridHeight(cellValue, 5);
                cellMarginProduct = gridDimensions * axisCount + (axisCount - 1) * marginDiv;
                if (cellMarginProduct <= gridWidth) {
                    int headerHeight = measureHeaderHeight(context, cellValue, 5);
                    if (headerHeight <= gridHeight) {
                        break;
                    }
                }
                fitCellSize--;
            }
            // With useFitSize both sizes are equal, so hasSizeChanged reports false.
            if (useFitSize) {
                fallbackCellSize = fitCellSize;
            } else {
                // Otherwise the fallback ignores width. It starts at a fifth of the height and
                // shrinks only until one 5-row card fits the height, so it may not leave room for
                // axisCount cards across.
                fallbackCellSize = gridHeight / 5;
                while (true) {
                    int cardHeight = measureHeaderHeight(context, fallbackCellSize, 5);
                    if (cardHeight > gridHeight) {
                        fallbackCellSize--;
                    } else {
                        break;
                    }
                }
            }
        } else {
            // 90-ball: both dimensions lose twice the truncated third of a base unit, and the
            // first estimate is a seventh of the height.
            int verticalMargin = (baseUnit / 3) * 2;
            gridWidth = availableWidth - verticalMargin;
            gridHeight = availableHeight - verticalMargin;
            fitCellSize = gridHeight / 7;
            // A size passes when two stacked 3-row cards plus half a base unit fit the height and
            // one 9-column grid fits the width.
            while (true) {
                int cellValue = fitCellSize;
                int headerHeight = measureHeaderHeight(context, cellValue, 3);
                cellMarginProduct = headerHeight * 2 + marginDiv;
                if (cellMarginProduct <= gridHeight) {
                    gridDimensions = getGridHeight(cellValue, 9);
                    if (gridDimensions <= gridWidth) {
                        break;
                    }
                }
                fitCellSize--;
            }
            if (useFitSize) {
                fallbackCellSize = fitCellSize;
            } else {

                // marginDiv is reused here as a width budget: gridWidth minus four base units for
                // PLAYER_CARDS, or two base units for any other board type.
                marginDiv = gridWidth - (boardType.equals(BoardType.PLAYER_CARDS) ?
                        baseUnit * 4 : baseUnit * 2);
                // The fallback starts at an eighth of that budget and shrinks until one 9-cell
                // grid fits it; height is not checked.
                fallbackCellSize = marginDiv / 8;
                while (getGridHeight(fallbackCellSize, 9) > marginDiv) {
                    fallbackCellSize--;
                }
            }
        }
        // activeCellSize always ends as fitCellSize here; setActiveSize can switch it to
        // fallbackCellSize afterwards.
        activeCellSize = fitCellSize;
    }

    /**
     * 10% of the cell size, used as the gap between cells by computeGridSize and getRowWidth: 100
     * gives 10.
     */
    public int getGapSize(int cellSize) {
        return (int) (cellSize * 0.1f);
    }

    /**
     * 80% of the cell size, truncated; findMaxCellSize adds it to the row width it tests.
     */
    public int getTextHeight(int cellSize) {
        float multiplier = 0.8f;
        return (int) (cellSize * multiplier);
    }

    /**
     * Same width formula as computeGridSize: columnCount cells, columnCount - 1 gaps and an inner
     * padding on each side. For 100 and 5 columns, 500 + 40 + 40 = 580.
     */
    public int getRowWidth(int cellSize, int columnCount) {

        int externalMargin = getInnerPadding(cellSize) * 2;
        int cellMarginUnit = getGapSize(cellSize);
        int symbolWidth = cellSize * columnCount;
        return ((symbolWidth + (cellMarginUnit * (columnCount - 1))) + externalMargin);
    }

    /**
     * Starts at 7.92% of baseSize and lowers the cell size one pixel at a time until a row of 15
     * cells fits within screenWidth. The row counts 14 gaps, two half paddings, the text height
     * and a base unit. At cell size 100 it needs 1500 + 182 + 40 + 80 = 1802 plus the base unit.
     */
    public int findMaxCellSize() {
        float multiplier = 0.0792f;
        int cellSize = (int) (baseSize * multiplier);
        int halfPaddings = getHalfPadding(cellSize) * 2;
        int gridMargin = getSpacing(cellSize) * (15 - 1);
        int textHeight = getTextHeight(cellSize);
        int baseUnit = getBaseUnit();
        // The terms derived from cellSize are recomputed after each decrement because they scale
        // with it. baseUnit does not depend on cellSize and is read once.
        while ((baseUnit + halfPaddings) + gridMargin + textHeight + (cellSize * 15) > screenWidth) {
            cellSize--;
            halfPaddings = getHalfPadding(cellSize) * 2;
            gridMargin = getSpacing(cellSize) * (15 - 1);
            textHeight = getTextHeight(cellSize);
        }
        return cellSize;
    }

    /**
     * 3.44% of baseSize, independent of any cell size.
     */
    public int getTitleSize() {
        float multiplier = 0.0344f;
        return (int) (baseSize * multiplier);
    }

    /**
     * 20% of the cell size; getGridSpan and findMaxCellSize place one at each end of a row.
     */
    public int getHalfPadding(int cellSize) {
        return (int) (cellSize * 0.2f);
    }

    public int getBoardCellSize() {
        return this.boardCellSize;
    }

    /**
     * 13.4% of the size, truncated. It is the gap between items in getGridSpan and
     * findMaxCellSize.
     */
    public int getSpacing(int cellSize) {
        float multiplier = 0.134f;
        return (int) (cellSize * multiplier);
    }

    public int getLargeTextSize(int cellSize) {
        return (int) (cellSize * 0.546f);
    }

    /**
     * Builds a state list for an orange button. With solid, the normal shape gets a stroke of
     * 0.63% of baseSize in solidButtonStroke and a corner radius of 4.72% of baseSize. Without it,
     * there is no stroke and the radius is 2.3%.
     */
    public Drawable createOrangeButton(boolean solid) {

        GradientDrawable selectedShape = new GradientDrawable();
        float radius;
        float dip;
        GradientDrawable topShape;
        LayerDrawable compositeShape;

        if (solid) {
            dip = 0.0063f * baseSize;
            int color = this.resources.getColor(ColorIds.solidButtonStroke);
            radius = 0.04722222f * baseSize;
            selectedShape.setStroke((int) dip, color);
            selectedShape.setCornerRadius(radius);
            selectedShape.setColor(Color.parseColor("#ef8c31"));

            topShape = new GradientDrawable();
            topShape.setColor(Color.parseColor("#33FFFFFF"));
            topShape.setCornerRadius(radius);
            compositeShape = new LayerDrawable(new Drawable[]{selectedShape, topShape});
            StateListDrawable result = new StateListDrawable();

            // StateListDrawable picks the first added state that matches, so pressed wins over
            // focused, and the empty default set must come last; added earlier, it would match
            // every state and hide the others.
            result.addState(new int[]{android.R.attr.state_pressed}, compositeShape);
            // The focused variant is added only when focusEnabled is set. It keeps the fill but
            // draws its stroke in ColorIds.focus.
            if (focusEnabled) {
                GradientDrawable focused = new GradientDrawable();
                focused.setStroke((int) dip,
                        resources.getColor(ColorIds.focus));
                focused.setCornerRadius(radius);
                focused.setColor(Color.parseColor("#ef8c31"));
                result.addState(new int[]{android.R.attr.state_focused}, focused);
            }
            result.addState(new int[]{}, selectedShape);
            return result;
        } else {
            radius = 0.023f * baseSize;
            selectedShape.setCornerRadius(radius);
            selectedShape.setColor(Color.parseColor("#ef8c31"));
            topShape = new GradientDrawable();
            topShape.setColor(Color.parseColor("#33FFFFFF"));
            topShape.setCornerRadius(radius);
            compositeShape = new LayerDrawable(new Drawable[]{selectedShape, topShape});
            StateListDrawable result = new StateListDrawable();
            result.addState(new int[]{android.R.attr.state_pressed}, compositeShape);
            if (focusEnabled) {
                // The stroke width is computed only here in the non-solid branch because the
                // normal shape has no stroke, which leaves the focused variant as the only
                // outlined one.
                dip = 0.0063f * baseSize;
                GradientDrawable focused = new GradientDrawable();
                focused.setStroke((int) dip,
                        resources.getColor(ColorIds.focus));
                focused.setCornerRadius(radius);
                focused.setColor(Color.parseColor("#ef8c31"));
                result.addState(new int[]{android.R.attr.state_focused}, focused);
            }
            result.addState(new int[]{}, selectedShape);
            return result;
        }
    }

    public int getIconPadding() {
        return (int) (baseSize * 0.0313f);
    }

    /**
     * Same geometry, layers and state order as createOrangeButton, with a different fill colour.
     */
    public Drawable createBlueButton(boolean solid) {
        GradientDrawable baseShape = new GradientDrawable();
        float radius;
        float dip;
        GradientDrawable topShape;
        LayerDrawable compositeShape;
        if (solid) {
            dip = 0.0063f * baseSize;
            int color = this.resources.getColor(ColorIds.solidButtonStroke);
            radius = 0.04722222f * baseSize;
            baseShape.setStroke((int) dip, color);
            baseShape.setCornerRadius(radius);
            baseShape.setColor(Color.parseColor("#005da4"));
            topShape = new GradientDrawable();
            topShape.setColor(Color.parseColor("#33FFFFFF"));
            topShape.setCornerRadius(radius);
            compositeShape = new LayerDrawable(new Drawable[]{baseShape, topShape});
            StateListDrawable result = new StateListDrawable();

            result.addState(new int[]{android.R.attr.state_pressed}, compositeShape);
            if (focusEnabled) {
                GradientDrawable focused = new GradientDrawable();
                focused.setStroke((int) dip,
                        resources.getColor(ColorIds.focus));
                focused.setCornerRadius(radius);
                focused.setColor(Color.parseColor("#005da4"));
                result.addState(new int[]{android.R.attr.state_focused}, focused);
            }
            result.addState(new int[]{}, baseShape);
            return result;
        } else {
            radius = 0.023f * baseSize;
            baseShape.setCornerRadius(radius);
            baseShape.setColor(Color.parseColor("#005da4"));
            topShape = new GradientDrawable();
            topShape.setColor(Color.parseColor("#33FFFFFF"));
            topShape.setCornerRadius(radius);
            compositeShape = new LayerDrawable(new Drawable[]{baseShape, topShape});
            StateListDrawable result = new StateListDrawable();
            result.addState(new int[]{android.R.attr.state_pressed}, compositeShape);
            if (focusEnabled) {
                dip = 0.0063f * baseSize;
                GradientDrawable focused = new GradientDrawable();
                focused.setStroke((int) dip,
                        resources.getColor(ColorIds.focus));
                focused.setCornerRadius(radius);
                focused.setColor(Color.parseColor("#005da4"));
                result.addState(new int[]{android.R.attr.state_focused}, focused);
            }
            result.addState(new int[]{}, baseShape);
            return result;
        }
    }

    /**
     * 11.5% of the cell size, truncated. measureHeaderHeight and computeGridDimensions add it
     * above the header and, for 5-wide headers, again inside the header height.
     */
    public int getHeaderPadding(int cellSize) {
        float multiplier = 0.115f;
        return (int) (cellSize * multiplier);
    }

    /**
     * Looks up the typeface by asset name through the inherited fontLoader; the other get*Typeface
     * methods work the same way.
     */
    public Typeface getRamabhadraTypeface() {
        return fontLoader.getTypeface("Ramabhadra-Regular");
    }

    public int getSmallSpacing(int cellSize) {
        float multiplier = 0.058f;
        return (int) (cellSize * multiplier);
    }

    /**
     * 3% of getBoardWidth, so about 0.45% of baseSize; getTotalHeight puts one above and one below
     * the board.
     */
    public int getMarginSize() {
        return (int) (getBoardWidth() * 0.03f);
    }

    public int getActiveCellSize() {
        return this.activeCellSize;
    }

    /**
     * 15% of baseSize. getTotalHeight uses it as the board's height, and computeMaxColumns as a
     * fixed width term.
     */
    public int getBoardWidth() {
        return (int) (baseSize * 0.15f);
    }

    /**
     * Returns {width, height} of a card at cellSize. The height follows the same formula as
     * measureHeaderHeight. Here, though, the header kind is chosen by columnCount == 5 rather than
     * by row count, and the format string comes from this theme's resources rather than the
     * context's.
     */
    public int[] computeGridDimensions(Context context, int cellSize, int rowCount, int columnCount) {

        int cellMargin = getCellMargin(cellSize);
        int cellSpacing = getCellSpacing(cellSize);
        int headerHeight = getHeaderPadding(cellSize);
        int labelWidth = getLabelWidth(cellSize);
        int smallMargin = getSmallSpacing(cellSize);

        int height;
        if (columnCount == 5) {
            height = labelWidth + smallMargin + headerHeight;
        } else {
            String text = resources.getString(StringIds.cardHeaderFormat);
            CmB90HeaderText headerText = new CmB90HeaderText(context);
            headerText.setText(String.format(text, ArrayUtils.padLeft(9, 3)));
            headerText.setBaseSize(cellSize);
            headerText.setPadding(cellMargin, 0, 0, 0);
            height = headerText.getTextViewHeight();
        }

        // Width is columnCount cells, their gaps and a cell margin on each side. For 100 and 5
        // columns that is 500 + 20 + 44 = 564, matching getGridHeight(100, 5).
        int gridWidth = cellSize * columnCount + ((columnCount - 1) * cellSpacing) + (cellMargin *
                2);
        int gridHeight = headerHeight + height + (rowCount * cellSize) + ((rowCount - 1) * cellSpacing) +
                cellMargin;
        return new int[]{gridWidth, gridHeight};
    }

    /**
     * Stacks an outer oval with a thick border, an inset inner oval with a thin ring in the same
     * border colour, and the radial glow on top. For cellSize 124: border 15, ring 4, inner oval
     * inset 20 on each side. The border colour comes from BallColor.getResIdForLetter, so an
     * unmatched letter gets ColorIds.ballBorderNone.
     */
    public Drawable createLetterBall(char letter, int cellSize) {

        int fillColor = resources.getColor(ColorIds.ballFill);
        int borderResId = BallColor.getResIdForLetter(letter);
        int borderColor = resources.getColor(borderResId);
        int borderWidth = cellSize / 8;
        int outerRingWidth = cellSize / 31;
        int innerPaddingSize = cellSize / 6;

        GradientDrawable outerRing = new GradientDrawable();
        outerRing.setShape(GradientDrawable.OVAL);
        outerRing.setColor(fillColor);
        outerRing.setStroke(borderWidth, borderColor);

        GradientDrawable innerRing = new GradientDrawable();
        innerRing.setShape(GradientDrawable.OVAL);
        innerRing.setColor(fillColor);
        innerRing.setStroke(outerRingWidth, borderColor);

        Drawable glow = createRadialGlow(cellSize);
        Drawable[] layers = new Drawable[]{outerRing, innerRing, glow};
        LayerDrawable ball = new LayerDrawable(layers);

        // Layers 0 and 2 cover the whole bounds; only the inner ring is inset.
        ball.setLayerInset(0, 0, 0, 0, 0);
        ball.setLayerInset(1, innerPaddingSize, innerPaddingSize, innerPaddingSize, innerPaddingSize);
        ball.setLayerInset(2, 0, 0, 0, 0);

        return ball;
    }

    /**
     * 22.9% of the cell size, truncated: 100 gives 22.
     */
    public int getCellMargin(int cellSize) {
        float multiplier = 0.229f;
        return (int) (cellSize * multiplier);
    }

    /**
     * Height of the top board block: the board size plus a margin above and below, then a margin
     * unit and half a base unit. computeAvailableSize subtracts it for BOARD_AND_CARDS layouts.
     */
    public int getTotalHeight() {
        int margin = getMarginSize();
        int marginUnit = getMarginUnit();
        int boardWidth = getBoardWidth();
        int marginSize = getHalfMargin();
        int totalMargin = 2 * margin;
        int boardHeight = boardWidth + totalMargin;
        return boardHeight + marginUnit + marginSize;
    }

    /**
     * Loads a layer-list resource and mutates it, so that the corner changes stay on this copy and
     * do not reach the state shared with other drawables loaded from the same resource. It then
     * sets every layer's corner radius to 17.2% of the given size. Each layer must be a
     * GradientDrawable, or the cast throws ClassCastException. The parameter shadows the inherited
     * baseSize.
     */
    public Drawable getScaledLayerDrawable(int resId, int baseSize) {
        float radius = 0.172f * baseSize;
        LayerDrawable layerDrawable = (LayerDrawable) resources.getDrawable(resId).mutate();
        int layerCount = layerDrawable.getNumberOfLayers();
        for (int i = 0; i < layerCount; i++) {
            GradientDrawable shape = (GradientDrawable) layerDrawable.getDrawable(i);
            shape.setCornerRadius(radius);
        }
        return layerDrawable;
    }

    /**
     * Builds the same colour-and-game-type key as loadDrawables. The result is null for any colour
     * or game type that the latest loadDrawables call did not render.
     */
    public Drawable getCachedDrawable(BaseCard card, GameType gameType) {
        String gameName = gameType.getName();
        String cacheKey = card.getColor().name() + "_" + gameName;
        return (Drawable) drawableCache.get(cacheKey);
    }

    /**
     * 5.8% of the cell size, truncated: 100 gives 5, and any size below 18 gives 0.
     */
    public int getCellSpacing(int cellSize) {
        float multiplier = 0.058f;
        return (int) (cellSize * multiplier);
    }

    /**
     * Two vertical-gradient rounded rectangles sharing one radius and stroke width, one for
     * pressed and one for normal. The optional focused state is a plain focus-coloured fill with
     * no stroke.
     */
    public Drawable createPressedButton() {
        int[] normalGradientColors = new int[2];
        normalGradientColors[0] = resources.getColor(ColorIds.buttonGradientTop);
        normalGradientColors[1] = resources.getColor(ColorIds.buttonGradientBottom);

        int[] pressedGradientColors = new int[2];
        pressedGradientColors[0] = resources.getColor(ColorIds.buttonPressedGradientTop);
        pressedGradientColors[1] = resources.getColor(ColorIds.buttonPressedGradientBottom);

        float borderWidth = 0.0063f * baseSize;
        float cornerRadius = 0.0282f * baseSize;

        GradientDrawable normalDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, normalGradientColors);
        normalDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        normalDrawable.setCornerRadius(cornerRadius);
        normalDrawable.setStroke((int) borderWidth, resources.getColor(ColorIds.buttonStroke));

        GradientDrawable pressedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, pressedGradientColors);
        pressedDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        pressedDrawable.setCornerRadius(cornerRadius);
        pressedDrawable.setStroke((int) borderWidth, resources.getColor(ColorIds.buttonPressedStroke));

        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

        if (focusEnabled) {
            GradientDrawable focusedDrawable = new GradientDrawable();
            focusedDrawable.setColor(resources.getColor(ColorIds.focus));
            focusedDrawable.setCornerRadius(cornerRadius);
            stateDrawable.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
        }

        stateDrawable.addState(new int[]{}, normalDrawable);
        return stateDrawable;
    }

    public Typeface getFredokaTypeface() {
        return fontLoader.getTypeface("FredokaOne-Regular");
    }

    /**
     * Layers a stroked gradient rounded rectangle under an inner drawable. The inner one is inset
     * by the outer stroke width, so it sits inside the outer border.
     */
    public Drawable createBoardBackground(Context context) {
        int innerColor = Color.parseColor("#003E2723");
        int middleColor = Color.parseColor("#003E2723");
        int[] gradientColors = new int[]{innerColor, middleColor};
        float borderWidth = 0.0063f * baseSize;
        GradientDrawable baseDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        baseDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        float outerRadius = 0.04722222f * baseSize;
        baseDrawable.setCornerRadius(outerRadius);
        baseDrawable.setStroke((int) borderWidth, Color.parseColor("#263E2723"));
        float innerRadius = 0.04444444f * baseSize;
        float innerBorderWidth = 0.0094f * baseSize;
        GradientDrawable innerDrawable;
        // If the inner resource is missing, a WrappedTextDrawable takes its place. The variable's
        // type requires it to be a GradientDrawable, so the radius and stroke calls below apply to
        // either.
        try {
            innerDrawable = (GradientDrawable) resources.getDrawable(DrawableIds.boardInner, context.getTheme());
        } catch (Resources.NotFoundException e) {
            innerDrawable = new WrappedTextDrawable();
        }

        // The inner radius of 4.44% of baseSize is a little under the outer 4.72%, and the inner
        // stroke is 0.94% against the outer 0.63%; getShadowSize adds up these same two stroke
        // factors.
        innerDrawable.setCornerRadius(innerRadius);
        innerDrawable.setStroke((int) innerBorderWidth, Color.parseColor("#66FFFFFF"));

        Drawable[] layers = new Drawable[]{baseDrawable, innerDrawable};
        LayerDrawable compositeDrawable = new LayerDrawable(layers);
        compositeDrawable.setLayerInset(1, (int) borderWidth, (int) borderWidth, (int) borderWidth, (int) borderWidth);
        return compositeDrawable;
    }


    /**
     * Same steps as getScaledLayerDrawable: a mutated copy, a 17.2% radius on every layer, and the
     * same requirement that every layer be a GradientDrawable.
     */
    public Drawable getCornerScaledDrawable(int resId, int baseSize) {
        float radius = 0.172f * baseSize;
        LayerDrawable layerDrawable = (LayerDrawable) resources.getDrawable(resId).mutate();
        int layerCount = layerDrawable.getNumberOfLayers();
        for (int i = 0; i < layerCount; i++) {
            GradientDrawable shape = (GradientDrawable) layerDrawable.getDrawable(i);
            shape.setCornerRadius(radius);
        }
        return layerDrawable;
    }

    /**
     * Oval form of the press-and-focus pattern: pressed draws an overlay layer over the stroked
     * base, and the focused state, when enabled, is a plain focus-coloured oval.
     */
    public Drawable createDotButton() {
        float dip = 0.0063f * baseSize;

        GradientDrawable baseShape = new GradientDrawable();
        baseShape.setShape(GradientDrawable.OVAL);
        baseShape.setColor(resources.getColor(ColorIds.dotButtonFill));
        baseShape.setStroke((int) dip, resources.getColor(ColorIds.dotButtonStroke));

        GradientDrawable topShape = new GradientDrawable();
        topShape.setColor(Color.parseColor("#33FFFFFF"));
        topShape.setShape(GradientDrawable.OVAL);

        Drawable[] compositeParts = new Drawable[]{baseShape, topShape};
        LayerDrawable compositeShape = new LayerDrawable(compositeParts);

        StateListDrawable result = new StateListDrawable();
        result.addState(new int[]{android.R.attr.state_pressed}, compositeShape);
        if (focusEnabled) {
            GradientDrawable focused = new GradientDrawable();
            focused.setColor(resources.getColor(ColorIds.focus));
            focused.setShape(GradientDrawable.OVAL);
            result.addState(new int[]{android.R.attr.state_focused}, focused);
        }
        result.addState(new int[]{}, baseShape);
        return result;
    }

    /**
     * Picks pressed and normal images for a count. 1 to 7 select the 75-ball set, and 11 to 17 the
     * 90-ball set, so the 90-ball images are addressed by count plus 10. Any other number leaves
     * both ids at 0, and Resources.getDrawable(0) throws Resources.NotFoundException.
     */
    public Drawable createNumberButton(int number) {
        int normalResId = 0;
        int pressedResId = 0;
        StateListDrawable drawable = new StateListDrawable();

        switch (number) {
            case 1:
                normalResId = DrawableIds.quantity_75_1;
                pressedResId = DrawableIds.quantity_75_1_pressed;
                break;
            case 2:
                normalResId = DrawableIds.quantity_75_2;
                pressedResId = DrawableIds.quantity_75_2_pressed;
                break;
            case 3:
                normalResId = DrawableIds.quantity_75_3;
                pressedResId = DrawableIds.quantity_75_3_pressed;
                break;
            case 4:
                normalResId = DrawableIds.quantity_75_4;
                pressedResId = DrawableIds.quantity_75_4_pressed;
                break;
            case 5:
                normalResId = DrawableIds.quantity_75_5;
                pressedResId = DrawableIds.quantity_75_5_pressed;
                break;
            case 6:
                normalResId = DrawableIds.quantity_75_6;
                pressedResId = DrawableIds.quantity_75_6_pressed;
                break;
            case 7:
                normalResId = DrawableIds.quantity_75_7;
                pressedResId = DrawableIds.quantity_75_7_pressed;
                break;
            case 11:
                normalResId = DrawableIds.quantity_90_1;
                pressedResId = DrawableIds.quantity_90_1_pressed;
                break;
            case 12:
                normalResId = DrawableIds.quantity_90_2;
                pressedResId = DrawableIds.quantity_90_2_pressed;
                break;
            case 13:
                normalResId = DrawableIds.quantity_90_3;
                pressedResId = DrawableIds.quantity_90_3_pressed;
                break;
            case 14:
                normalResId = DrawableIds.quantity_90_4;
                pressedResId = DrawableIds.quantity_90_4_pressed;
                break;
            case 15:
                normalResId = DrawableIds.quantity_90_5;
                pressedResId = DrawableIds.quantity_90_5_pressed;
                break;
            case 16:
                normalResId = DrawableIds.quantity_90_6;
                pressedResId = DrawableIds.quantity_90_6_pressed;
                break;
            case 17:
                normalResId = DrawableIds.quantity_90_7;
                pressedResId = DrawableIds.quantity_90_7_pressed;
                break;
        }

        // Pressed is added before the empty default so that it is matched first.
        drawable.addState(new int[]{android.R.attr.state_pressed}, resources.getDrawable(pressedResId));
        drawable.addState(new int[]{}, resources.getDrawable(normalResId));
        return drawable;
    }


    /**
     * Selected and pressed both show the bottom fill with the outlineButton-coloured layer on top,
     * at the same radius; the default state shows the bottom fill alone. The radius is 36.4% of
     * cellSize, so 100 gives 36.4.
     */
    public Drawable createSelectedTab(int cellSize) {

        float radius = 0.364f * cellSize;
        GradientDrawable bottomShell = new GradientDrawable();
        int bottomColor = this.resources.getColor(ColorIds.selectedTab);
        bottomShell.setColor(bottomColor);
        bottomShell.setCornerRadius(radius);
        GradientDrawable topShell = new GradientDrawable();
        int topColor = this.resources.getColor(ColorIds.outlineButton);
        topShell.setColor(topColor);
        topShell.setCornerRadius(radius);
        Drawable[] layerList = new Drawable[]{bottomShell, topShell};
        LayerDrawable compositeShell = new LayerDrawable(layerList);
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_selected}, compositeShell);
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, compositeShell);
        stateDrawable.addState(new int[]{}, bottomShell);
        return stateDrawable;
    }


    /**
     * 5.5% of baseSize, truncated; getPanelHeight includes it as the space for the title.
     */
    public int getTitleSpacing() {
        return (int) (baseSize * 0.055f);
    }

    /**
     * Radius is 36.4% of cellSize, as in the tab drawables, so for cellSize 100 the focus stroke
     * is 25 pixels on a radius of 36.4.
     */
    public Drawable createOutlineButton(int cellSize) {
        float radius = 0.364f * cellSize;
        GradientDrawable baseShape = new GradientDrawable();
        int baseColor = this.resources.getColor(ColorIds.outlineButton);
        baseShape.setColor(baseColor);
        baseShape.setCornerRadius(radius);
        GradientDrawable outline = new GradientDrawable();
        int outlineColor = this.resources.getColor(ColorIds.outlineButton);
        outline.setColor(outlineColor);
        outline.setCornerRadius(radius);
        float strokePadding = 0.25f * cellSize;
        int borderPadding = (int) strokePadding;
        int focusColor = this.resources.getColor(ColorIds.focus);
        // When focused, a stroke a quarter of the cell wide in ColorIds.focus marks the focus. Both
        // fills use the same colour, so the stroke is the only visible difference.
        outline.setStroke(borderPadding, focusColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, outline);
        stateListDrawable.addState(new int[]{}, baseShape);
        return stateListDrawable;
    }

    /**
     * Ball on a rounded padding square. The gradient oval is inset 15% of cellSize, and in the
     * selected state a focus-coloured dot is inset 30%. For cellSize 100 the square has radius
     * 11.5, the ball spans 70 pixels less than the square's full size by 30, and the dot is inset
     * 30 on each side. Both layer lists share the same padding and ball objects.
     */
    public Drawable createGradientBall(PlayerColor color, float cellSize) {
        int padding = (int) ((cellSize * 0.15f));
        int backShellPadding = 2 * padding;
        // getCornerRadius takes an int, so a fractional cellSize is truncated before the corner
        // radius is derived.
        int topShellRadius = (int) cellSize;
        float topCornerRadius = getCornerRadius(topShellRadius);
        ColorResolver colorResolver = new ColorResolver(this.resources);


        // Three stops, with A_100 at both ends and A_400 in the middle, laid along the top-left to
        // bottom-right diagonal.
        int[] colorGradientArray = new int[]{colorResolver.getColor(color, ColorShade.A_100), colorResolver.getColor(color, ColorShade.A_400), colorResolver.getColor(color, ColorShade.A_100)};
        GradientDrawable ballPadding = new GradientDrawable();
        int ballPaddingColor = this.resources.getColor(ColorIds.ballPadding);
        ballPadding.setColor(ballPaddingColor);
        ballPadding.setCornerRadius(topCornerRadius);
        GradientDrawable centreDot = new GradientDrawable();
        int dotColor = this.resources.getColor(ColorIds.focus);
        centreDot.setColor(dotColor);
        centreDot.setShape(GradientDrawable.OVAL);
        GradientDrawable ball = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colorGradientArray);
        ball.setShape(GradientDrawable.OVAL);
        ball.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        ball.setGradientCenter(0.5F, 0.5F);
        // Selected: ball with a dot in the middle
        LayerDrawable selectedShell = new LayerDrawable(new Drawable[]{ballPadding, ball, centreDot});
        selectedShell.setLayerInset(1, padding, padding, padding, padding);
        selectedShell.setLayerInset(2, backShellPadding, backShellPadding, backShellPadding, backShellPadding);
        LayerDrawable baseShell = new LayerDrawable(new Drawable[]{ballPadding, ball});
        baseShell.setLayerInset(1, padding, padding, padding, padding);
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_selected}, selectedShell);
        stateDrawable.addState(new int[]{}, baseShell);
        return stateDrawable;
    }


    public Drawable createOutlineTab(int cellSize) {
        float radius = 0.364F * cellSize;
        GradientDrawable baseShell = new GradientDrawable();
        int bottomColor = this.resources.getColor(ColorIds.selectedTab);
        baseShell.setColor(bottomColor);
        baseShell.setCornerRadius(radius);
        GradientDrawable selectedShell = new GradientDrawable();
        int selectedColor = this.resources.getColor(ColorIds.selectedTab);
        selectedShell.setColor(selectedColor);
        selectedShell.setCornerRadius(radius);
        float strokePadding = 0.25F * cellSize;
        int borderPadding = (int) strokePadding;
        int focusColor = this.resources.getColor(ColorIds.focus);
        // Same pattern as createOutlineButton(), with ColorIds.selectedTab fills.
        selectedShell.setStroke(borderPadding, focusColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, selectedShell);
        stateListDrawable.addState(new int[]{}, baseShell);
        return stateListDrawable;
    }


    /**
     * Same padding square and dot geometry as createGradientBall, without the gradient ball. The
     * selected state shows the dot inset 30% over the square, and the default state shows the bare
     * square.
     */
    public Drawable createSelectableBackground(float cellSize) {
        int padding = (int) ((cellSize * 0.15f));
        int backShellPadding = 2 * padding;
        int topShellRadius = (int) cellSize;
        float topCornerRadius = getCornerRadius(topShellRadius);
        GradientDrawable ballPadding = new GradientDrawable();
        int ballPaddingColor = this.resources.getColor(ColorIds.ballPadding);
        ballPadding.setColor(ballPaddingColor);
        ballPadding.setCornerRadius(topCornerRadius);
        GradientDrawable centreDot = new GradientDrawable();
        int dotColor = this.resources.getColor(ColorIds.focus);
        centreDot.setColor(dotColor);
        centreDot.setShape(GradientDrawable.OVAL);

        LayerDrawable selectedShell = new LayerDrawable(new Drawable[]{ballPadding, centreDot});
        selectedShell.setLayerInset(1, backShellPadding, backShellPadding, backShellPadding, backShellPadding);

        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_selected}, selectedShell);
        stateDrawable.addState(new int[]{}, ballPadding);
        return stateDrawable;
    }


    /**
     * 4.3% of the size, truncated: 100 gives 4.
     */
    public int getCaptionSize(int cellSize) {
        float multiplier = 0.043f;
        return (int) (cellSize * multiplier);
    }

    @Override
    public Typeface getBalooTypeface() {
        return fontLoader.getTypeface("Baloo-Regular");
    }

    /**
     * The middle stop is A_500 here, against A_400 in createGradientBall and createGradientCard.
     */
    public Drawable createGradientStroke(PlayerColor color, float cellSize) {
        ColorResolver colorResolver = new ColorResolver(this.resources);
        int[] colorGradientArray = new int[]{colorResolver.getColor(color, ColorShade.A_100), colorResolver.getColor(color, ColorShade.A_500), colorResolver.getColor(color, ColorShade.A_100)};
        GradientDrawable ballStroke = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colorGradientArray);
        ballStroke.setShape(GradientDrawable.OVAL);
        ballStroke.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        ballStroke.setGradientCenter(0.5F, 0.5F);
        // The stroke is 15% of the cell wide and drawn in ColorIds.selectedBallStroke around a three-stop gradient
        // oval.
        float strokeWidth = cellSize * 0.15f;
        int strokeWidthPadding = (int) strokeWidth;
        int selectedBallBackground = this.resources.getColor(ColorIds.selectedBallStroke);
        ballStroke.setStroke(strokeWidthPadding, selectedBallBackground);
        return ballStroke;
    }


    /**
     * Plain oval filled with ColorIds.indicatorDot through its paint; createDot builds the same
     * shape with ColorIds.dot.
     */
    public Drawable createDotIndicator() {
        OvalShape shape = new OvalShape();
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        int dotColor = this.resources.getColor(ColorIds.indicatorDot);
        shapeDrawable.getPaint().setColor(dotColor);
        return shapeDrawable;
    }


    /**
     * Builds the same two layers as the default state of createGradientBall, with no state list,
     * so it never shows the selection dot.
     */
    public Drawable createGradientCard(PlayerColor color, float cellSize) {
        int padding = (int) ((cellSize * 0.15f));
        int topShellRadius = (int) cellSize;
        float topCornerRadius = getCornerRadius(topShellRadius);

        GradientDrawable ballPadding = new GradientDrawable();
        int ballPaddingColor = this.resources.getColor(ColorIds.ballPadding);
        ballPadding.setColor(ballPaddingColor);
        ballPadding.setCornerRadius(topCornerRadius);


        ColorResolver colorResolver = new ColorResolver(this.resources);
        int[] colorGradientArray = new int[]{colorResolver.getColor(color, ColorShade.A_100), colorResolver.getColor(color, ColorShade.A_400), colorResolver.getColor(color, ColorShade.A_100)};


        GradientDrawable gradientBall = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colorGradientArray);
        gradientBall.setShape(GradientDrawable.OVAL);
        gradientBall.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientBall.setGradientCenter(0.5F, 0.5F);


        LayerDrawable cardShape = new LayerDrawable(new Drawable[]{ballPadding, gradientBall});
        cardShape.setLayerInset(1, padding, padding, padding, padding);
        return cardShape;
    }


    /**
     * Renders one board drawable per distinct card colour and caches it under colour and game
     * type, replacing everything cached before. The game type comes from the first element only: a
     * PatternCard means 75-ball and anything else 90-ball, and every card is rendered as that
     * type. An empty list makes get(0) throw IndexOutOfBoundsException.
     */
    public void loadDrawables(Context context, List cards) {


        boolean isPatternCard = (cards.get(0) instanceof PatternCard);

        GameType gameType;
        if (isPatternCard) {
            gameType = GameType.BINGO_75;
        } else {
            gameType = GameType.BINGO_90;
        }

        BoardImageRenderer renderer = new BoardImageRenderer(context, gameType, BingoCardView.CardMode.IN_GAME);
        String name = gameType.getName();

        // Cleared before rendering, so getCachedDrawable finds only colours present in this list.
        drawableCache.clear();
        // Render one board drawable per card color
        for (BaseCard card : (List<BaseCard>) cards) {
            BallType color = card.getColor();
            String key = color.name() + "_" + name;
            // Cards that share a colour reuse the first rendering instead of calling renderBoard
            // again.
            if (!drawableCache.containsKey(key)) {
                Drawable drawable = renderer.renderBoard(color);
                drawableCache.put(key, drawable);
            }
        }

    }


    /**
     * setSize gives the oval an intrinsic size of getSmallIconSize in both directions.
     * createLargeDot does the same with getMediumIconSize and ColorIds.buttonFill.
     */
    public Drawable createSmallDot() {
        int iconSize = getSmallIconSize();
        GradientDrawable shape = new GradientDrawable();
        int color = this.resources.getColor(ColorIds.inactiveDot);
        shape.setColor(color);
        shape.setShape(GradientDrawable.OVAL);
        shape.setDither(true);
        shape.setUseLevel(true);
        shape.setSize(iconSize, iconSize);
        return shape;
    }


    public Drawable createLargeDot() {
        int iconSize = getMediumIconSize();
        GradientDrawable shape = new GradientDrawable();
        int color = this.resources.getColor(ColorIds.buttonFill);
        shape.setColor(color);
        shape.setShape(GradientDrawable.OVAL);
        shape.setDither(true);
        shape.setUseLevel(true);
        shape.setSize(iconSize, iconSize);
        return shape;
    }


    /**
     * 0 selects fitCellSize; any other value, negatives included, selects fallbackCellSize. Both
     * come from the latest updateCellSizes call.
     */
    public void setActiveSize(int scaleMultiplier) {
        this.activeCellSize = (scaleMultiplier == 0) ?
                fitCellSize : fallbackCellSize;
    }

    /**
     * Rectangle with the given intrinsic width and height, filled with ColorIds.selectedBallStroke
     * and with no corner radius.
     */
    @Override
    public Drawable createSizedSquare(int width, int height) {
        GradientDrawable square = new GradientDrawable();
        square.setSize(width, height);
        int innerColor = this.resources.getColor(ColorIds.selectedBallStroke);
        square.setColor(innerColor);
        return square;
    }


    /**
     * True when the latest updateCellSizes produced a fallback size different from the fitted one,
     * which cannot happen with useFitSize. Before any call both are 0, so it is false.
     */
    public boolean hasSizeChanged() {
        return fitCellSize != fallbackCellSize;
    }

    /**
     * With withText, both states are WrappedTextDrawable ovals showing the textResId string in the
     * Averia face at 3.125% of baseSize, differing only in fill and shadow colour. Without it they
     * are two plain ovals. For baseSize 1280 the text size is 40 and the shadow radius 4.2.
     */
    public Drawable createTextButton(int padding, boolean withText, int textResId) {
        float textSize = baseSize * 0.03125f;
        float shadowRadius = 0.105f * textSize;
        StateListDrawable stateList = new StateListDrawable();

        if (withText) {
            WrappedTextDrawable textDrawable = new WrappedTextDrawable();
            textDrawable.setShape(GradientDrawable.OVAL);
            textDrawable.setColor(resources.getColor(ColorIds.textButtonFill));
            textDrawable.setText(resources.getString(textResId));
            textDrawable.setTextSize(textSize);
            textDrawable.setTextColor(resources.getColor(ColorIds.textButtonText));
            textDrawable.setTypeface(getAveriaTypeface());
            textDrawable.setShadowLayer(shadowRadius, 0, 0, resources.getColor(ColorIds.textButtonShadow));
            textDrawable.setPadding(padding);

            WrappedTextDrawable pressedDrawable = new WrappedTextDrawable();

            pressedDrawable.setShape(GradientDrawable.OVAL);
            pressedDrawable.setColor(resources.getColor(ColorIds.textButtonPressed));
            pressedDrawable.setText(resources.getString(textResId));
            pressedDrawable.setTextSize(textSize);
            int color = resources.getColor(ColorIds.textButtonText);
            pressedDrawable.setTextColor(color);
            pressedDrawable.setTypeface(getAveriaTypeface());
            pressedDrawable.setShadowLayer(shadowRadius, 0, 0, resources.getColor(ColorIds.textButtonPressedShadow));
            pressedDrawable.setPadding(padding);

            stateList.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            stateList.addState(new int[]{}, textDrawable);
        } else {
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setColor(resources.getColor(ColorIds.textButtonFill));

            GradientDrawable pressedBackground = new GradientDrawable();
            pressedBackground.setShape(GradientDrawable.OVAL);
            pressedBackground.setColor(resources.getColor(ColorIds.textButtonPressed));

            stateList.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
            stateList.addState(new int[]{}, background);
        }

        return stateList;
    }


    /**
     * Each factor is truncated on its own before the sum, so baseSize 1000 gives 6 + 9 = 15.
     */
    public int getShadowSize() {
        int outerRadius = (int) (baseSize * 0.0063f);
        int innerRadius = (int) (baseSize * 0.0094f);
        return outerRadius + innerRadius;
    }

    @Override
    public Typeface getGochiTypeface() {
        return fontLoader.getTypeface("GochiHand-Regular");
    }

    /**
     * Sets the radial radius of the first layer to 1.5 times half the screen width, so 810 for a
     * 1080-pixel screen. The first layer must be a GradientDrawable for the cast to succeed.
     */
    public Drawable createHalfCircleBackground(Context context) {
        float halfWidth = screenWidth / 2.0F;
        LayerDrawable layerDrawable = (LayerDrawable) context.getDrawable(DrawableIds.halfCircleBackground);
        ((GradientDrawable) layerDrawable.getDrawable(0)).setGradientRadius(halfWidth + 0.5F * halfWidth);
        return layerDrawable;
    }


    /**
     * 3.75% of baseSize, returned as a float without truncation.
     */
    public float getDividerSize() {
        return baseSize * 0.0375f;
    }

    /**
     * Finds how many cells of getCellSize fit in a row beside three footer-sized cards, the board
     * and an icon row. The width budget is the available width minus those cards, three base units
     * and twice the truncated half base unit.
     */
    public int computeMaxColumns() {
        int baseUnit = getBaseUnit();
        int spacing = (baseUnit / 2) * 2;
        int cardsWidth = getFooterHeight() * 3;
        int totalWidth = getAvailableWidth() - cardsWidth - (baseUnit * 3 + spacing);

        int cellSize = getCellSize();
        int boardWidth = getBoardWidth();

        int cellSpacing = getIconPadding();
        // Nine icon paddings plus eight gaps of an eighth of one, truncated. With iconPadding 40
        // this is 360 + 8 * 5 = 400.
        int iconRowWidth = cellSpacing * 9 + (int) (cellSpacing * 0.125f) * 8;
        int maxColumns = 5;
        // The count is decremented before the first test, so 4 is the largest result. Each
        // candidate n needs n cells, n + 1 gaps of an eighth of a cell, the board width and the
        // icon row.
        do {
            maxColumns--;
        } while ((maxColumns * cellSize) + (cellSize / 8 * (maxColumns + 1)) + boardWidth + iconRowWidth > totalWidth);

        // Clamps to at least 1, so a space too narrow for even one cell still yields 1.
        return maxColumns < 1 ? 1 : maxColumns;
    }


    /**
     * Two rectangles split by iconSize. The top one, rounded only at its upper corners, stops a
     * third of iconSize above the bottom edge. The lower one, rounded only at its bottom corners,
     * starts two thirds of iconSize below the top. For iconSize 90 those insets are 30 and 60.
     */
    public Drawable createRoundedTop(int iconSize, int iconPadding) {
        float radius = iconPadding;


        GradientDrawable topShape = new GradientDrawable();
        topShape.setShape(GradientDrawable.RECTANGLE);
        // setCornerRadii takes x and y radius pairs in the order top-left, top-right,
        // bottom-right, bottom-left.
        topShape.setCornerRadii(new float[]{
                radius, radius,
                radius, radius,
                0, 0, 0, 0
        });
        topShape.setColor(resources.getColor(ColorIds.headerTop));


        GradientDrawable bottomShape = new GradientDrawable();
        bottomShape.setShape(GradientDrawable.RECTANGLE);
        bottomShape.setCornerRadii(new float[]{
                0, 0, 0, 0,
                radius, radius,
                radius, radius
        });
        bottomShape.setColor(Color.parseColor("#59405670"));

        Drawable[] layers = {topShape, bottomShape};
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        int inset = iconSize / 3;
        layerDrawable.setLayerInset(0, 0, 0, 0, inset);
        layerDrawable.setLayerInset(1, 0, inset * 2, 0, 0);

        return layerDrawable;
    }


    /**
     * 10% of baseSize, truncated; computeMaxColumns uses it as the cell width.
     */
    public int getCellSize() {
        float multiplier = 0.1f;
        return (int) (baseSize * multiplier);
    }

    public Drawable createDot() {
        OvalShape shape = new OvalShape();
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        int dotColor = this.resources.getColor(ColorIds.dot);
        shapeDrawable.getPaint().setColor(dotColor);
        return shapeDrawable;
    }


    /**
     * Vertical two-colour gradient with the same corner-radius and stroke factors as the outer
     * layer of createBoardBackground.
     */
    @Override
    public Drawable createRoundedGradient() {
        int outerRadius = baseSize;

        int startColor = resources.getColor(ColorIds.roundedGradientStart);
        int endColor = resources.getColor(ColorIds.roundedGradientEnd);
        int[] gradientColors = new int[]{startColor, endColor};

        float borderWidth = 0.0063f * outerRadius;

        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                gradientColors
        );
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setCornerRadius(outerRadius * 0.04722222f);
        gradientDrawable.setStroke((int) borderWidth, Color.parseColor("#66FFFFFF"));

        return gradientDrawable;
    }

    /**
     * 3.89% of baseSize, truncated; getGridSpan uses it as the size of each square.
     */
    public int getCellSizeUnit() {
        float multiplier = 0.0389f;
        return (int) (baseSize * multiplier);
    }


    @Override
    public Drawable createTabDrawable(int tab) {
        float strokeWidth = 0.0063f * baseSize;

        // In both branches the base oval keeps a ColorIds.buttonStroke stroke of 0.63% of baseSize
        // and serves as the default state.
        GradientDrawable base = new GradientDrawable();
        base.setShape(GradientDrawable.OVAL);
        base.setStroke((int) strokeWidth, resources.getColor(ColorIds.buttonStroke));

        GradientDrawable top = new GradientDrawable();
        top.setShape(GradientDrawable.OVAL);

        Drawable[] layers;
        StateListDrawable variant = new StateListDrawable();
        // Tab 1 presses to its base shape with a 20% white overlay. Any other tab presses to a
        // separate ColorIds.buttonPressedFill oval with its own stroke.
        if (tab == 1) {
            base.setColor(resources.getColor(ColorIds.solidButtonFill));
            top.setColor(Color.parseColor("#33FFFFFF"));

            layers = new Drawable[]{base, top};
            LayerDrawable layerDrawable = new LayerDrawable(layers);

            variant.addState(new int[]{android.R.attr.state_pressed}, layerDrawable);
        } else {
            base.setColor(resources.getColor(ColorIds.buttonFill));

            top.setColor(resources.getColor(ColorIds.buttonPressedFill));
            top.setStroke((int) strokeWidth, resources.getColor(ColorIds.buttonPressedStroke));

            variant.addState(new int[]{android.R.attr.state_pressed}, top);
        }

        // With focusEnabled, focus shows a plain focus-coloured oval with no stroke, whichever tab
        // this is.
        if (focusEnabled) {
            GradientDrawable focused = new GradientDrawable();
            focused.setColor(resources.getColor(ColorIds.focus));
            focused.setShape(GradientDrawable.OVAL);

            variant.addState(new int[]{android.R.attr.state_focused}, focused);
        }

        variant.addState(new int[]{}, base);
        return variant;
    }

    /**
     * Rounded rectangle with a radius of an eighth of cornerSize. Pressed swaps to the
     * buttonPressedFill shape with its own stroke, and focus, when enabled, to a plain focus fill.
     */
    @Override
    public Drawable createToggleDrawable(int cornerSize) {
        float strokeWidth = 0.0063f * baseSize;
        float radius = 0.125f * cornerSize;

        GradientDrawable bg = new GradientDrawable();
        bg.setStroke((int) strokeWidth, resources.getColor(ColorIds.buttonStroke));
        bg.setColor(resources.getColor(ColorIds.buttonFill));
        bg.setCornerRadius(radius);

        GradientDrawable bgTop = new GradientDrawable();
        bgTop.setStroke((int) strokeWidth, resources.getColor(ColorIds.buttonPressedStroke));

        bgTop.setColor(resources.getColor(ColorIds.buttonPressedFill));
        bgTop.setCornerRadius(radius);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, bgTop);

        if (focusEnabled) {
            GradientDrawable focused = new GradientDrawable();
            focused.setColor(resources.getColor(ColorIds.focus));
            focused.setCornerRadius(radius);
            drawable.addState(new int[]{android.R.attr.state_focused}, focused);
        }

        drawable.addState(new int[]{}, bg);
        return drawable;
    }

    public Typeface getBebasTypeface() {
        return fontLoader.getTypeface("BebasNeue");
    }

    /**
     * Same solid and non-solid geometry as createOrangeButton, with fills from solidButtonFill or
     * buttonFill. Here the focused state is a plain focus-coloured fill with no stroke.
     */
    @Override
    public Drawable createToggleButton(boolean solid) {
        float radius;
        GradientDrawable shape = new GradientDrawable();

        if (solid) {
            float dip = 0.0063f * baseSize;
            radius = 0.04722222f * baseSize;
            shape.setStroke((int) dip, resources.getColor(ColorIds.solidButtonStroke));
            shape.setCornerRadius(radius);
            shape.setColor(resources.getColor(ColorIds.solidButtonFill));
        } else {
            radius = 0.023f * baseSize;
            shape.setCornerRadius(radius);
            shape.setColor(resources.getColor(ColorIds.buttonFill));
        }

        GradientDrawable innerShape = new GradientDrawable();
        innerShape.setColor(Color.parseColor("#33FFFFFF"));
        innerShape.setCornerRadius(radius);

        LayerDrawable pressedDrawable = new LayerDrawable(new Drawable[]{shape, innerShape});
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

        if (focusEnabled) {
            GradientDrawable focusedShape = new GradientDrawable();
            focusedShape.setColor(resources.getColor(ColorIds.focus));
            focusedShape.setCornerRadius(radius);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, focusedShape);
        }

        stateListDrawable.addState(new int[]{}, shape);
        return stateListDrawable;
    }


    public int getTextSizeSmall() {
        float multiplier = 0.0282f;
        return (int) (baseSize * multiplier);
    }

    /**
     * Single rounded rectangle with no pressed or focused variant, using the 4.72% radius and
     * 0.63% stroke factors of baseSize.
     */
    @Override
    public Drawable createBrownButton() {
        int cornerRadius = baseSize;

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#714226"));
        shape.setCornerRadius(cornerRadius * 0.04722222f);
        shape.setStroke((int) (cornerRadius * 0.0063f), Color.parseColor("#461b00"));
        return shape;
    }

    /**
     * Starts at 7.18% of baseSize and shrinks the cell size until two 9-cell grids from
     * getGridHeight, half a base unit between them and a base unit on each side fit the available
     * width. Only width is checked.
     */
    public int computeRowHeightFit() {
        float multiplier = 0.0718f;
        int cellSize = (int) (baseSize * multiplier);
        int baseUnit = getBaseUnit();
        int sidePadding = 2 * baseUnit;
        int gap = (baseUnit / 2);
        int availableWidth = getAvailableWidth();
        int gridWidth = getGridHeight(cellSize, 9);
        while ((2 * gridWidth) + gap + sidePadding > availableWidth) {
            cellSize--;
            gridWidth = getGridHeight(cellSize, 9);
        }

        return cellSize;
    }

    @Override
    public Typeface getAveriaTypeface() {
        return fontLoader.getTypeface("Averia-Gruesa");
    }

    /**
     * Radial gradient centred at mid-width and 38% down, with a radius of half the given value, so
     * 1000 gives 500.
     */
    public Drawable createRadialBackground(float radius) {
        int brightColor = resources.getColor(ColorIds.radialBright);
        int mediumColor = resources.getColor(ColorIds.radialMedium);
        int darkColor = resources.getColor(ColorIds.radialDark);
        int[] colors = new int[]{brightColor, mediumColor, darkColor};
        GradientDrawable radialDrawable = new GradientDrawable();
        radialDrawable.setShape(GradientDrawable.OVAL);
        radialDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        radialDrawable.setColors(colors);
        radialDrawable.setGradientCenter(0.5F, 0.38F);
        radialDrawable.setGradientRadius(radius * 0.5F);
        return radialDrawable;
    }


    /**
     * Half the base unit, truncated: 31 gives 15.
     */
    public int getHalfMargin() {
        return getBaseUnit() / 2;
    }

    /**
     * Same font as getFredokaTypeface.
     */
    @Override
    public Typeface getDefaultTypeface() {
        return fontLoader.getTypeface("FredokaOne-Regular");
    }


    /**
     * A third of the base unit, truncated: 31 gives 10.
     */
    public int getMarginUnit() {
        int baseUnit = getBaseUnit();
        return baseUnit / 3;
    }

    /**
     * Float result without truncation: 100 gives 11.5.
     */
    public float getCornerRadius(int cellSize) {
        float multiplier = 0.115F;
        return cellSize * multiplier;
    }

    /**
     * 60% of the cell size, truncated. For 5-wide headers it is the largest part of the header
     * height.
     */
    public int getLabelWidth(int cellSize) {
        return (int) (cellSize * 0.6f);
    }

}
