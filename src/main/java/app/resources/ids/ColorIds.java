/*
 * Collects the colour resource ids used across the app under short field names, grouped by the
 * widget that uses them, so code refers to ColorIds instead of R. Each value is an id, not a
 * colour, and must be resolved through Resources.getColor, as GridAdapter does with emptyCell and
 * cellMarker. Several field names differ from their resource names, so a search for a resource
 * should use the right-hand side of each line.
 */
package app.resources.ids;

/**
 * Colours of the app, each taken from the generated R.
 */
public abstract class ColorIds {
    // BingoTheme: ball borders by letter, and the fallback
    public static final int ballBorderRed = resources.R.color.ball_border_red;
    public static final int ballBorderAmber = resources.R.color.ball_border_amber;
    public static final int ballBorderGreen = resources.R.color.ball_border_green;
    public static final int ballBorderBlue = resources.R.color.ball_border_blue;
    public static final int ballBorderPurple = resources.R.color.ball_border_purple;
    public static final int ballBorderNone = resources.R.color.ball_border_none;
    // BingoTheme: glow, focus, strokes
    public static final int glowCentre = resources.R.color.glow_centre;
    public static final int glowDark = resources.R.color.glow_dark;
    public static final int glowLight = resources.R.color.glow_light;
    public static final int focus = resources.R.color.focus;
    public static final int solidButtonStroke = resources.R.color.solid_button_stroke;
    public static final int buttonStroke = resources.R.color.button_stroke;
    public static final int buttonPressedStroke = resources.R.color.button_pressed_stroke;
    // BingoTheme: fills
    public static final int buttonFill = resources.R.color.button_fill;
    public static final int inactiveDot = resources.R.color.inactive_dot;
    public static final int ballFill = resources.R.color.ball_fill;
    public static final int solidButtonFill = resources.R.color.solid_button_fill;
    public static final int buttonPressedFill = resources.R.color.button_pressed_fill;
    /**
     * Despite its name, ballPadding is a colour resource like the others.
     */
    public static final int ballPadding = resources.R.color.ball_padding;
    public static final int selectedBallStroke = resources.R.color.selected_ball_stroke;
    public static final int indicatorDot = resources.R.color.indicator_dot;
    public static final int dot = resources.R.color.dot;
    public static final int selectedTab = resources.R.color.selected_tab;
    public static final int outlineButton = resources.R.color.outline_button;
    public static final int headerTop = resources.R.color.header_top;
    public static final int dotButtonFill = resources.R.color.dot_button_fill;
    public static final int dotButtonStroke = resources.R.color.dot_button_stroke;
    public static final int textButtonFill = resources.R.color.text_button_fill;
    public static final int textButtonPressed = resources.R.color.text_button_pressed;
    public static final int textButtonText = resources.R.color.text_button_text;
    public static final int buttonGradientTop = resources.R.color.button_gradient_top;
    public static final int buttonGradientBottom = resources.R.color.button_gradient_bottom;
    public static final int buttonPressedGradientTop = resources.R.color.button_pressed_gradient_top;
    public static final int buttonPressedGradientBottom = resources.R.color.button_pressed_gradient_bottom;
    // BingoTheme: text shadows, rounded and radial gradients
    public static final int textButtonShadow = resources.R.color.text_button_shadow;
    public static final int textButtonPressedShadow = resources.R.color.text_button_pressed_shadow;
    public static final int roundedGradientStart = resources.R.color.rounded_gradient_start;
    public static final int roundedGradientEnd = resources.R.color.rounded_gradient_end;
    public static final int radialBright = resources.R.color.radial_bright;
    public static final int radialMedium = resources.R.color.radial_medium;
    public static final int radialDark = resources.R.color.radial_dark;

    // CmBingoButton
    public static final int fannedTextShadow = resources.R.color.fanned_text_shadow;
    public static final int unfannedTextShadow = resources.R.color.unfanned_text_shadow;
    public static final int bingoButtonTop = resources.R.color.bingo_button_top;
    public static final int bingoButtonBottom = resources.R.color.bingo_button_bottom;
    public static final int bingoButtonPressedTop = resources.R.color.bingo_button_pressed_top;
    public static final int bingoButtonPressedBottom = resources.R.color.bingo_button_pressed_bottom;
    public static final int bingoButtonStroke = resources.R.color.bingo_button_stroke;
    public static final int bingoButtonPressedStroke = resources.R.color.bingo_button_pressed_stroke;
    /**
     * buttonFocused, buttonDisabled, buttonText and buttonTextShadow point at the bingo_button_
     * colours of CmBingoButton, not at the BingoTheme button colours above.
     */
    public static final int buttonFocused = resources.R.color.bingo_button_focused;
    public static final int buttonDisabled = resources.R.color.bingo_button_disabled;
    public static final int buttonText = resources.R.color.bingo_button_text;
    public static final int buttonTextShadow = resources.R.color.bingo_button_text_shadow;

    // boards and cards
    public static final int verticalGradientStart = resources.R.color.board_vertical_start;
    public static final int verticalGradientEnd = resources.R.color.board_vertical_end;
    public static final int horizontalGradientStart = resources.R.color.board_horizontal_start;
    public static final int horizontalGradientEnd = resources.R.color.board_horizontal_end;
    public static final int squareCellText = resources.R.color.square_cell_text;
    public static final int cellText = resources.R.color.cell_text;
    public static final int cardCellText = resources.R.color.card_cell_text;
    public static final int boardNumberText = resources.R.color.board_number_text;
    /**
     * marked_cell_text and header_text keep the resource's snake case, unlike the fields around
     * them.
     */
    public static final int marked_cell_text = resources.R.color.marked_cell_text;
    public static final int header_text = resources.R.color.header_text;
    public static final int ballText = resources.R.color.ball_text;
    /**
     * GridAdapter uses this as the default background of a MARKED square.
     */
    public static final int cellMarker = resources.R.color.cell_marker;
    public static final int cellBackground = resources.R.color.cell_background;
    /**
     * GridAdapter uses this as the default background of every other square.
     */
    public static final int emptyCell = resources.R.color.empty_cell;
    public static final int letterText = resources.R.color.letter_text;
    public static final int letterShadow = resources.R.color.letter_shadow;

    // texts, dividers and counters of the screens
    public static final int textColor = resources.R.color.text_color;
    public static final int textShadow = resources.R.color.text_shadow;
    public static final int dividerColor = resources.R.color.divider_color;
    public static final int menuDivider = resources.R.color.menu_divider;
    public static final int buttonDivider = resources.R.color.button_divider;
    /**
     * toolbar_divider also keeps the resource's snake case.
     */
    public static final int toolbar_divider = resources.R.color.toolbar_divider;
    public static final int counterDefault = resources.R.color.counter_default;
}
