/*
 * Collects the app's layout resource ids as static int constants for inflating screens, dialogs,
 * cards, boards and the pattern designer. Some names are aliases of one layout, so editing that
 * layout file changes every screen that inflates it, under any of its names.
 */
package app.resources.ids;

import resources.R;

/**
 * Layouts of the app, each taken from the generated R.
 */
public abstract class LayoutIds {
    public static final int ACTIVITY_SPLASH = R.layout.activity_splash;
    public static final int ACTIVITY_ROOT = R.layout.activity_root;
    public static final int activityBingoBoard = R.layout.activity_bingo_board;
    public static final int activityBingoPlayer = R.layout.activity_bingo_player;
    // the dialogs that wait while the game loads or an ad shows
    public static final int DIALOG_WAIT = R.layout.dialog_wait;
    /**
     * interstitialDialog and dialogLoading are two more names for dialog_wait, so all three
     * constants inflate the same file.
     */
    public static final int interstitialDialog = R.layout.dialog_wait;
    public static final int dialogLoading = R.layout.dialog_wait;

    /**
     * Cards, boards and pattern cards each have a 75-ball and a 90-ball layout, with one constant
     * per ball count.
     */
    public static final int card75 = R.layout.card_view_75;
    public static final int card90 = R.layout.card_view_90;
    public static final int board_75_image = R.layout.board_75_image;
    public static final int board_90_image = R.layout.board_90_image;
    public static final int patternCard75 = R.layout.pattern_card_75;
    public static final int patternCard90 = R.layout.pattern_card_90;
    public static final int cardItem = R.layout.card_item;
    public static final int fragment_card_select = R.layout.fragment_card_select;
    public static final int card_quantity_item = R.layout.card_quantity_item;
    public static final int fragment_cards_quantity = R.layout.fragment_cards_quantity;

    /** app.bingo.play.BingoBoardView: the drawn ball, the ball count and the last balls. */
    public static final int bingoBoard = R.layout.bingo_board;
    /** BBoardView: the ball grid and the letter row. */
    public static final int hostBoard = R.layout.host_board;
    public static final int fragment_bingo_board = R.layout.fragment_bingo_board;
    public static final int fragment_board_cards = R.layout.fragment_board_cards;
    public static final int twoButtonDialog = R.layout.two_button_dialog;
    public static final int buttonBarDialog = R.layout.button_bar_dialog;
    public static final int settingsDialog = R.layout.settings_dialog;

    /**
     * The modal_home and modal_select layouts hold the buttons listed under those headings in
     * ViewIds.
     */
    public static final int L_MODAL_HOME = R.layout.modal_home;
    public static final int L_MODAL_SELECT = R.layout.modal_select;
    /**
     * pridaZaFragment holds the pattern_designer layout id.
     */
    public static final int pridaZaFragment = R.layout.pattern_designer;
    public static final int patternDrawView = R.layout.pattern_draw_view;
    public static final int patternNameView = R.layout.pattern_name_view;
    /**
     * These are the layouts of the cast-connecting and play-services dialogs; the play-services
     * one holds the checkbox_dont_show_again view.
     */
    public static final int dialog_cast_connecting = R.layout.dialog_cast_connecting;
    public static final int dialog_play_services = R.layout.dialog_play_services;
}
