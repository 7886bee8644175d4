/*
 * Collects the app's drawable resource ids as static int constants, so screens name images, icons
 * and shapes through this class. Some constants are aliases that hold the same id under two names,
 * so replacing one drawable resource changes what every alias of it shows. The class only holds
 * values and is abstract, so it cannot be instantiated directly.
 */
package app.resources.ids;

import resources.R;

/**
 * Drawables of the app, each taken from the generated R. The quantity ones are BingoTheme's
 * card-quantity buttons (normal, pressed) for 1 to 7 cards of 75 balls and 11 to 17 of 90 balls.
 */
public abstract class DrawableIds {
    /**
     * Each quantity entry is a pair: the plain id, then its _pressed partner for the pressed
     * state. The 75-ball suffixes run 1 to 7, so quantity_75_3 and quantity_75_3_pressed are the
     * two states for suffix 3.
     */
    public static final int quantity_75_1 = R.drawable.quantity_75_1;
    public static final int quantity_75_1_pressed = R.drawable.quantity_75_1_pressed;
    public static final int quantity_75_2 = R.drawable.quantity_75_2;
    public static final int quantity_75_2_pressed = R.drawable.quantity_75_2_pressed;
    public static final int quantity_75_3 = R.drawable.quantity_75_3;
    public static final int quantity_75_3_pressed = R.drawable.quantity_75_3_pressed;
    public static final int quantity_75_4 = R.drawable.quantity_75_4;
    public static final int quantity_75_4_pressed = R.drawable.quantity_75_4_pressed;
    public static final int quantity_75_5 = R.drawable.quantity_75_5;
    public static final int quantity_75_5_pressed = R.drawable.quantity_75_5_pressed;
    public static final int quantity_75_6 = R.drawable.quantity_75_6;
    public static final int quantity_75_6_pressed = R.drawable.quantity_75_6_pressed;
    public static final int quantity_75_7 = R.drawable.quantity_75_7;
    public static final int quantity_75_7_pressed = R.drawable.quantity_75_7_pressed;
    /**
     * The 90-ball set follows the same plain-then-pressed order with suffixes 1 to 7. A new
     * quantity needs both entries so that its button keeps two states.
     */
    public static final int quantity_90_1 = R.drawable.quantity_90_1;
    public static final int quantity_90_1_pressed = R.drawable.quantity_90_1_pressed;
    public static final int quantity_90_2 = R.drawable.quantity_90_2;
    public static final int quantity_90_2_pressed = R.drawable.quantity_90_2_pressed;
    public static final int quantity_90_3 = R.drawable.quantity_90_3;
    public static final int quantity_90_3_pressed = R.drawable.quantity_90_3_pressed;
    public static final int quantity_90_4 = R.drawable.quantity_90_4;
    public static final int quantity_90_4_pressed = R.drawable.quantity_90_4_pressed;
    public static final int quantity_90_5 = R.drawable.quantity_90_5;
    public static final int quantity_90_5_pressed = R.drawable.quantity_90_5_pressed;
    public static final int quantity_90_6 = R.drawable.quantity_90_6;
    public static final int quantity_90_6_pressed = R.drawable.quantity_90_6_pressed;
    public static final int quantity_90_7 = R.drawable.quantity_90_7;
    public static final int quantity_90_7_pressed = R.drawable.quantity_90_7_pressed;
    /** A shape: the inner layer of the board background. */
    public static final int boardInner = R.drawable.board_inner;
    /** A layer list whose layer 0 is a radial gradient shape. */
    public static final int halfCircleBackground = R.drawable.half_circle_background;

    /** Bitmaps: their pixel size sets the card-quantity grid cells. */
    public static final int card_75 = R.drawable.card_75;
    public static final int card_90 = R.drawable.card_90;

    public static final int BINGO_75_ICON = R.drawable.ic_bingo_75;
    public static final int BINGO_90_ICON = R.drawable.ic_bingo_90;
    /**
     * Mode icons come in two forms: the unsuffixed name holds the 75-ball drawable and the _9 name
     * holds the 90-ball one. For example, BUTTON_BOARD_ICON is ic_mode_board_75 and
     * BUTTON_BOARD_ICON_9 is ic_mode_board_90.
     */
    public static final int BUTTON_BOARD_CARDS_ICON = R.drawable.ic_mode_board_cards_75;
    public static final int BUTTON_BOARD_CARDS_ICON_9 = R.drawable.ic_mode_board_cards_90;
    public static final int BUTTON_BOARD_ICON = R.drawable.ic_mode_board_75;
    public static final int BUTTON_BOARD_ICON_9 = R.drawable.ic_mode_board_90;
    public static final int BUTTON_CARDS_ICON = R.drawable.ic_mode_cards_75;
    public static final int BUTTON_CARDS_ICON_9 = R.drawable.ic_mode_cards_90;
    public static final int PATTERN_DESIGN_ICON = R.drawable.ic_pattern_design;
    public static final int AD_FREE_ICON = R.drawable.ic_ad_free;
    /**
     * homeIcon and icHome hold the same id, ic_home, so either name draws the same icon.
     */
    public static final int homeIcon = R.drawable.ic_home;
    public static final int icHome = R.drawable.ic_home;
    /**
     * BLUETOOTH_ICON and bluetooth share ic_bluetooth, and BLUETOOTH_LE_ICON and bluetoothLe share
     * ic_bluetooth_le, so either spelling gives the identical drawable.
     */
    public static final int BLUETOOTH_ICON = R.drawable.ic_bluetooth;
    public static final int BLUETOOTH_LE_ICON = R.drawable.ic_bluetooth_le;
    public static final int bluetooth = R.drawable.ic_bluetooth;
    public static final int bluetoothLe = R.drawable.ic_bluetooth_le;
    public static final int deletePatternIcon = R.drawable.ic_delete_pattern;
    public static final int newPatternIcon = R.drawable.ic_new_pattern;
    /** A layer list of shapes. */
    public static final int patternGridBackground = R.drawable.pattern_grid_background;
    /**
     * empty_cell_frame is a separate drawable from patternCell below; the two are not aliases.
     */
    public static final int empty_cell_frame = R.drawable.empty_cell_frame;
    public static final int ic_next = R.drawable.ic_next;
    public static final int ic_claim = R.drawable.ic_claim;
    public static final int ic_pause = R.drawable.ic_pause;
    /**
     * Toggle icons come in pairs, one drawable per state: check enabled or disabled, markers on or
     * off, and balls visible or hidden.
     */
    public static final int ic_check_enabled = R.drawable.ic_check_enabled;
    public static final int ic_check_disabled = R.drawable.ic_check_disabled;
    public static final int ic_markers_on = R.drawable.ic_markers_on;
    public static final int ic_markers_off = R.drawable.ic_markers_off;
    public static final int ic_balls_visible = R.drawable.ic_balls_visible;
    public static final int ic_balls_hidden = R.drawable.ic_balls_hidden;
    public static final int patternCell = R.drawable.pattern_cell;
}
