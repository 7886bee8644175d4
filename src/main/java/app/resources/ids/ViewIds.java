/*
 * Collects the view ids of the app's layouts as static int constants, grouped under comments that
 * name the layouts holding them. Views are found by these ids, so an id here must match the one
 * declared in the layout. Several constants are aliases, while some constants with near-identical
 * names hold different ids. Choose a constant by the id it holds, not by its spelling.
 */
package app.resources.ids;

import resources.R;

/**
 * View ids of the app's layouts, each taken from the generated R. Names that several screens use
 * for the same slot (banner, fragment container, header) share one id.
 */
public abstract class ViewIds {
    // activity_splash
    public static final int SPLASH_CONTAINER = R.id.splash_container;
    /**
     * These are the splash screen parts: container, logo, title and progress indicator, one id
     * each.
     */
    public static final int SPLASH_LOGO = R.id.splash_logo;
    public static final int SPLASH_TITLE = R.id.splash_title;
    public static final int SPLASH_PROGRESS = R.id.splash_progress;

    // activity_root, activity_bingo_board, activity_bingo_player
    public static final int FRAGMENT_CONTAINER = R.id.fragment_container;
    /**
     * FRAGMENT_CONTAINER and fragmentContainer both hold fragment_container, and HEADER_TOOLBAR
     * and headerToolbar both hold header_toolbar.
     */
    public static final int fragmentContainer = R.id.fragment_container;
    public static final int HEADER_TOOLBAR = R.id.header_toolbar;
    public static final int headerToolbar = R.id.header_toolbar;
    public static final int FOOTER_TOOLBAR = R.id.footer_toolbar;
    public static final int BANNER_CONTAINER = R.id.banner_container;
    /**
     * BANNER_CONTAINER, bannerHolder and bannerContainer are three names for banner_container.
     */
    public static final int bannerHolder = R.id.banner_container;
    public static final int bannerContainer = R.id.banner_container;
    public static final int headerLayout = R.id.header_layout;

    // card_view_75, card_view_90, pattern_card_75, pattern_card_90, host_board
    public static final int cardGrid = R.id.card_grid;
    /**
     * letterGrid holds letter_grid, while the letter_grid constant below holds board_letter_grid;
     * despite the names, they are different views.
     */
    public static final int letterGrid = R.id.letter_grid;
    public static final int checkImage = R.id.check_image;
    public static final int headerLeft = R.id.header_left;
    public static final int headerRight = R.id.header_right;
    /**
     * boardGrid holds ball_grid, not board_grid; board_grid is the separate constant below.
     */
    public static final int boardGrid = R.id.ball_grid;

    // board_75_image, board_90_image; board_grid is also the GridLayout of fragment_board_cards
    public static final int board_grid = R.id.board_grid;
    public static final int letter_grid = R.id.board_letter_grid;
    /**
     * precedent_text and next_text match only by name with precedent_header and next_header in
     * StringIds, which hold the card and series header formats.
     */
    public static final int precedent_text = R.id.precedent_text;
    public static final int next_text = R.id.next_text;

    // card_item, fragment_card_select
    public static final int cardName = R.id.card_name;
    public static final int patternViewId = R.id.pattern_view;
    public static final int card_list = R.id.card_list;

    // two_button_dialog, button_bar_dialog
    public static final int buttonContainer = R.id.button_container;
    /**
     * firstButton, secondButton, leftButton and rightButton are four separate ids. A lookup in a
     * layout that lacks one of them returns null.
     */
    public static final int firstButton = R.id.first_button;
    public static final int secondButton = R.id.second_button;
    public static final int buttonBar = R.id.button_bar;
    public static final int leftButton = R.id.left_button;
    public static final int rightButton = R.id.right_button;

    // bingo_board
    public static final int boardFrame = R.id.board_frame;
    public static final int boardImage = R.id.board_image;
    public static final int ballCount = R.id.ball_count;
    public static final int lastBalls = R.id.last_balls;

    // fragment_bingo_board, fragment_board_cards, cards_vertical_pager
    public static final int content_panel = R.id.content_panel;
    /**
     * cards_pager holds cards_pager while cardsPager holds cards_view_pager, so these are two
     * different ids.
     */
    public static final int cards_pager = R.id.cards_pager;
    public static final int top_toolbar = R.id.top_toolbar;
    public static final int cardsPager = R.id.cards_view_pager;
    public static final int pagerIndicator = R.id.pager_indicator;
    public static final int btnZoom = R.id.btn_zoom;

    // card_quantity_item, fragment_cards_quantity
    public static final int card_quantity_image = R.id.card_quantity_image;
    public static final int cards_quantity_grid = R.id.cards_quantity_grid;

    // settings_dialog
    public static final int speedLabel = R.id.speed_label;
    /**
     * Each settings row has three ids (label, picker and spacer) in the same order for speed,
     * automatic mode, last balls, sound and language. footerLabel stands alone.
     */
    public static final int speedPicker = R.id.speed_picker;
    public static final int speedSpacer = R.id.speed_spacer;
    public static final int automaticModeLabel = R.id.automatic_mode_label;
    public static final int automaticModePicker = R.id.automatic_mode_picker;
    public static final int automaticModeSpacer = R.id.automatic_mode_spacer;
    public static final int lastBallsLabel = R.id.last_balls_label;
    public static final int lastBallsPicker = R.id.last_balls_picker;
    public static final int lastBallsSpacer = R.id.last_balls_spacer;
    public static final int soundLabel = R.id.sound_label;
    public static final int soundPicker = R.id.sound_picker;
    public static final int soundSpacer = R.id.sound_spacer;
    public static final int languageLabel = R.id.language_label;
    public static final int languagePicker = R.id.language_picker;
    public static final int languageSpacer = R.id.language_spacer;
    public static final int footerLabel = R.id.footer_label;

    // modal_home
    public static final int L_MODAL_HOME_VB = R.id.l_modal_home_vb;
    /**
     * The L_MODAL_HOME_ ids and L_MODAL_SELECT_VB carry the layout name as a prefix; the buttons
     * below do not.
     */
    public static final int L_MODAL_HOME_MAIN_V = R.id.l_modal_home_main_v;
    public static final int L_MODAL_HOME_SUBMAIN_VP = R.id.l_modal_home_submain_vp;
    /**
     * Each game button has three ids: the button, its _IMG image and its _TEXT label, for both 75
     * and 90 balls.
     */
    public static final int BUTTON_BINGO_75 = R.id.button_bingo_75;
    public static final int BUTTON_BINGO_75_IMG = R.id.button_bingo_75_img;
    public static final int BUTTON_BINGO_75_TEXT = R.id.button_bingo_75_text;
    public static final int BUTTON_BINGO_90 = R.id.button_bingo_90;
    public static final int BUTTON_BINGO_90_IMG = R.id.button_bingo_90_img;
    public static final int BUTTON_BINGO_90_TEXT = R.id.button_bingo_90_text;
    /**
     * These buttons have a single id each, with no separate image or text ids.
     */
    public static final int BUTTON_RECOVER = R.id.button_recover;
    public static final int BUTTON_RATE = R.id.button_rate;
    public static final int BUTTON_SHARE = R.id.button_share;
    public static final int BUTTON_SETTINGS = R.id.button_settings;
    public static final int BUTTON_EMAIL = R.id.button_email;
    public static final int BUTTON_UM = R.id.button_um;

    // modal_select
    public static final int L_MODAL_SELECT_VB = R.id.l_modal_select_vb;
    /**
     * The mode buttons repeat the button, _IMG and _TEXT triple for board with cards, board only
     * and cards only.
     */
    public static final int BUTTON_BOARD_CARDS = R.id.button_board_cards;
    public static final int BUTTON_BOARD_CARDS_IMG = R.id.button_board_cards_img;
    public static final int BUTTON_BOARD_CARDS_TEXT = R.id.button_board_cards_text;
    public static final int BUTTON_BOARD = R.id.button_board;
    public static final int BUTTON_BOARD_IMG = R.id.button_board_img;
    public static final int BUTTON_BOARD_TEXT = R.id.button_board_text;
    public static final int BUTTON_CARDS = R.id.button_cards;
    public static final int BUTTON_CARDS_IMG = R.id.button_cards_img;
    public static final int BUTTON_CARDS_TEXT = R.id.button_cards_text;

    // pattern_draw_view, pattern_name_view, pattern_designer
    public static final int patternGrid = R.id.pattern_grid;
    public static final int nameCharCounter = R.id.name_char_counter;
    public static final int patternNameInput = R.id.pattern_name_input;
    public static final int patternHint = R.id.pattern_hint;
    public static final int patternList = R.id.pattern_list;

    // dialog_play_services
    public static final int checkbox_dont_show_again = R.id.checkbox_dont_show_again;
}
