/*
 * Collects the app's string resource ids as static int constants, grouped by the screens and
 * classes that show them. Every constant is only a resource id; the text itself, including any
 * format pattern or link, lives in the string resource. Because of the aliases, editing one string
 * resource can change several screens at once.
 */
package app.resources.ids;

import resources.R;

/**
 * Strings of the app, each taken from the generated R. Where two screens name the same text
 * differently, both names point at one string.
 */
public abstract class StringIds {
    // caller messages (BingoCaller, BingoEvent)
    public static final int PLAY_BINGO_RS = R.string.play_bingo_start;
    /**
     * PLAY_BINGO_RS holds play_bingo_start and PLAY_BINGO_LF holds play_bingo_resume; they are
     * separate strings, not aliases.
     */
    public static final int PLAY_BINGO_LF = R.string.play_bingo_resume;
    public static final int BAD_BINGO = R.string.bad_bingo;
    public static final int CORRECT_BINGO = R.string.correct_bingo;
    public static final int FINISHED_GAME = R.string.finished_game;
    /**
     * BC_EMPTY holds the empty_card string.
     */
    public static final int BC_EMPTY = R.string.empty_card;
    public static final int PAUSED = R.string.paused;
    public static final int BINGO_REACHED = R.string.bingo_reached;

    // BingoSpeed
    public static final int SPEED_VERY_SLOW = R.string.speed_very_slow;
    /**
     * The speed labels run from very slow to very fast: five strings, one resource per speed
     * level.
     */
    public static final int SPEED_SLOW = R.string.speed_slow;
    public static final int SPEED_NORMAL = R.string.speed_normal;
    public static final int SPEED_FAST = R.string.speed_fast;
    public static final int SPEED_VERY_FAST = R.string.speed_very_fast;

    // GameType, ModeSelectFragment
    public static final int bingo_75_name = R.string.bingo_75_name;
    /**
     * Each game type has a display name and a separate config string, with one pair for 75 balls
     * and one for 90.
     */
    public static final int bingo_90_name = R.string.bingo_90_name;
    public static final int CONFIG_BINGO_75 = R.string.config_bingo_75;
    public static final int CONFIG_BINGO_90 = R.string.config_bingo_90;

    // RootActivity, BingoBoardActivity, BingoPlayerActivity
    public static final int EXIT_TITLE = R.string.exit_title;
    /**
     * These are general yes and no button labels. leaveGameConfirm and leaveGameCancel below are
     * distinct strings, so changing one set leaves the other as it is.
     */
    public static final int BUTTON_YES = R.string.button_yes;
    public static final int BUTTON_NO = R.string.button_no;
    public static final int leaveGameTitle = R.string.leave_game_title;
    public static final int leaveGameConfirm = R.string.leave_game_confirm;
    public static final int leaveGameCancel = R.string.leave_game_cancel;
    public static final int exitGameQuestion = R.string.exit_game_question;
    public static final int exitGame = R.string.exit_game;
    public static final int cancel = R.string.cancel;

    // HomeFragment
    public static final int RATE_MSG = R.string.rate_msg;
    public static final int TO_RATE_MSG = R.string.to_rate_msg;
    public static final int OK_TEXT = R.string.ok_text;
    public static final int NO_THANKS = R.string.no_thanks;
    /**
     * SEND_FEEDBACK_EMAIL_CHOOSER_TITLE holds feedback_chooser_title, while
     * SEND_FEEDBACK_CHOOSER_TITLE holds share_chooser_title; choose between them by the resource
     * each one holds.
     */
    public static final int SEND_FEEDBACK_EMAIL_CHOOSER_TITLE = R.string.feedback_chooser_title;
    public static final int SEND_FEEDBACK_CHOOSER_TITLE = R.string.share_chooser_title;
    public static final int SHARE_LINK = R.string.share_link;
    public static final int SHARE_TEXT_COMMENT = R.string.share_text_comment;
    public static final int SHARE_TEXT_TITLE = R.string.share_text_title;
    /**
     * HELP_URL is a string id; the address itself is kept in the help_url resource.
     */
    public static final int HELP_URL = R.string.help_url;

    // SettingsFragment
    public static final int settingsTitle = R.string.settings_title;
    /**
     * The label constants line up by name with the speedLabel to footerLabel view ids of
     * settings_dialog in ViewIds; for example, speedLabelText matches speedLabel.
     */
    public static final int speedLabelText = R.string.speed_label;
    public static final int automaticModeLabelText = R.string.automatic_mode_label;
    public static final int lastBallsLabelText = R.string.last_balls_label;
    public static final int soundLabelText = R.string.sound_label;
    public static final int languageLabelText = R.string.language_label;
    public static final int footerLabelText = R.string.settings_footer;
    // OnOffOption
    public static final int optionOn = R.string.option_on;
    /**
     * These are the texts for the two states of an on/off option.
     */
    public static final int optionOff = R.string.option_off;

    // cards, tickets and their printed images; BingoTheme measures the cardHeaderFormat ticket header
    public static final int cards_quantity_title = R.string.cards_quantity_title;
    public static final int card_select_title = R.string.card_select_title;
    /**
     * headerLeftFormat, precedent_header and cardHeaderFormat all hold card_header_format, and
     * headerRightFormat and next_header both hold series_header_format. Each header text is
     * therefore one resource under several names.
     */
    public static final int headerLeftFormat = R.string.card_header_format;
    public static final int headerRightFormat = R.string.series_header_format;
    public static final int precedent_header = R.string.card_header_format;
    public static final int next_header = R.string.series_header_format;
    public static final int cardHeaderFormat = R.string.card_header_format;
    /**
     * printCaption and print_footer both hold print_caption.
     */
    public static final int printCaption = R.string.print_caption;
    public static final int print_footer = R.string.print_caption;

    // PatternCardAdapter
    public static final int anyTwoLines = R.string.any_two_lines;
    /**
     * These are the pattern names, from any two lines to full house, one string each.
     */
    public static final int anyDiagonal = R.string.any_diagonal;
    public static final int anyHorizontal = R.string.any_horizontal;
    public static final int anyLine = R.string.any_line;
    public static final int anyVertical = R.string.any_vertical;
    public static final int fullHouse = R.string.full_house;
    public static final int saveFailed = R.string.save_failed;

    // PridaZaFragment, PatternDrawDialog
    public static final int patternDesignerTitle = R.string.pattern_designer_title;
    public static final int patternDesignerSubtitle = R.string.pattern_designer_subtitle;
    public static final int rewardedVideoUnavailable = R.string.rewarded_video_unavailable;
    public static final int patternNameTitle = R.string.pattern_name_title;
    public static final int patternDrawTitle = R.string.pattern_draw_title;
    /**
     * These are the messages for a pattern with too few cells, a name already taken and an empty
     * name, one string each.
     */
    public static final int patternTooFewCells = R.string.pattern_too_few_cells;
    public static final int patternAlreadyExists = R.string.pattern_already_exists;
    public static final int patternNameEmpty = R.string.pattern_name_empty;
    /**
     * These are the button labels for the designer steps: clear, next, back and save.
     */
    public static final int clear = R.string.clear;
    public static final int next = R.string.next;
    public static final int back = R.string.back;
    public static final int save = R.string.save;

    // the game board (BingoBoardView, CmBingoButton, BingoPlayFragment, TwoButtonFragment)
    public static final int ballCountFormat = R.string.ball_count_format;
    public static final int boardLabel = R.string.board_label;
    public static final int specialBoardLabel = R.string.special_board_label;
    public static final int bingoButtonLabel = R.string.bingo_button_label;
    public static final int dialogMessage = R.string.dialog_message;
    /**
     * There are three distinct checking texts: one general, one for the player's own cards and one
     * for other cards.
     */
    public static final int check_cards = R.string.check_cards;
    public static final int check_my_cards = R.string.check_my_cards;
    public static final int check_other_cards = R.string.check_other_cards;
    public static final int bingo_called = R.string.bingo_called;
    public static final int not_connected = R.string.not_connected;
    public static final int no_bingo = R.string.no_bingo;
    public static final int numbers_missing = R.string.numbers_missing;
    /**
     * permissions_denied holds permissions_denied. That is a different resource from
     * PERMISSION_DENIED in the Bluetooth group, which holds permission_denied.
     */
    public static final int permissions_denied = R.string.permissions_denied;
    public static final int bluetooth_unavailable = R.string.bluetooth_unavailable;
    public static final int game_paused = R.string.game_paused;
    public static final int leave_game = R.string.leave_game;
    /**
     * leave_game and resume_game are separate resources from leaveGameTitle and the other
     * leave-game strings above.
     */
    public static final int resume_game = R.string.resume_game;
    public static final int pattern_won = R.string.pattern_won;
    public static final int game_finished = R.string.game_finished;
    public static final int waiting_for_players = R.string.waiting_for_players;

    // Bluetooth (both BluetoothControllers, ButtonBarFragment)
    public static final int TECHNOLOGY_ICON_DESCRIPTION = R.string.technology_icon;
    /**
     * TECHNOLOGY_ICON_DESCRIPTION and technologyIcon share technology_icon.
     */
    public static final int technologyIcon = R.string.technology_icon;
    public static final int connectedAsServer = R.string.connected_as_server;
    public static final int buttonBarTitle = R.string.button_bar_title;
    public static final int PERMISSION_DENIED = R.string.permission_denied;
    /**
     * These are the connection outcome texts: connected, error, scanning, and the title and
     * message shown when a scan ends.
     */
    public static final int CONNECTED_MESSAGE = R.string.connected_message;
    public static final int CONNECTION_ERROR = R.string.connection_error;
    public static final int SCANNING_MESSAGE = R.string.scanning_message;
    public static final int SCAN_FINISHED_TITLE = R.string.scan_finished_title;
    public static final int SCAN_FINISHED_MESSAGE = R.string.scan_finished_message;

    // CastSessionManager
    public static final int play_services_required = R.string.play_services_required;
    /**
     * There are two play-services texts: one for when the services are required and one for an
     * error.
     */
    public static final int play_services_error = R.string.play_services_error;

    // StoreFragment, WatchVideoDialog (res/values/strings_screens.xml)
    public static final int store_title = R.string.store_title;
    public static final int store_picked = R.string.store_picked;
    public static final int watch_video_title = R.string.watch_video_title;
    public static final int watch_video_message = R.string.watch_video_message;
    /**
     * These are the button labels of the watch-video prompt, one for accepting and one for
     * declining.
     */
    public static final int watch_video_yes = R.string.watch_video_yes;
    public static final int watch_video_no = R.string.watch_video_no;
}
