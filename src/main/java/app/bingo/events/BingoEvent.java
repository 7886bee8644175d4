/*
 * Lists the bingo screens' analytics events as TrackedEvent values, each pairing its constant name
 * with the string it exposes as its description.
 */
package app.bingo.events;

import analytics.TrackedEvent;

public enum BingoEvent implements TrackedEvent {
    BINGO_75_BALLS("bingo_75_option"),
    BINGO_90_BALLS("bingo_90_option"),
    RECOVER_GAME("recover_game"),
    RESTART_GAME("restart_game"),
    RESTART_CARDS("reset_cards"),
    CONFIG_BOARD_CARDS("config_board_cards"),
    CONFIG_BOARD("config_board"),
    CONFIG_CARDS("config_cards"),
    PAT_DESIGNER_OPEN("pattern_designer_open"),
    PAT_DESIGNER_REW_VIDEO("pd_rew_video"),
    PAT_DESIGNER_REW_VIDEO_COMPLETED("pd_rew_video_completed"),
    PAT_DESIGNER_REW_VIDEO_NOT_SHOW("pd_rew_video_not_show"),
    PAT_DESIGN_NEW("pattern_design_new"),
    PAT_DESIGN_DEL("pattern_design_delete"),
    PAT_DESIGN_SAVED("pattern_design_saved"),
    START_BOARD_CARDS("start_board_cards"),
    START_BOARD("start_board"),
    START_CARDS("start_cards"),
    REFRESH_CARDS("refresh_cards"),
    PLAYER_CHECKS_CARDS("player_checks_cards"),
    CHECK_CARDS("check_cards"),
    CHECK_MY_CARDS("check_my_cards"),
    CHECK_OTHER_CARDS("check_other_cards"),
    ZOOM_CARDS("zoom_cards"),
    LEAVE_BOARD_CARDS("leave_board_cards"),
    LEAVE_BOARD("leave_board"),
    LEAVE_CARDS("leave_cards"),
    CORRECT_BINGO("correct_bingo"),
    BAD_BINGO("bad_bingo"),
    AF_PRESENTATION("fling_presentation");
    
    /**
     * The description does not always match the constant: RESTART_CARDS gives reset_cards and
     * PAT_DESIGNER_REW_VIDEO gives pd_rew_video. Renaming a constant changes getName but not this
     * value.
     */
    private String description;

    private BingoEvent(String description) {
        this.description = description;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    /**
     * Returns the constant's own identifier, so it follows the enum name rather than the
     * description.
     */
    @Override
    public String getName() {
        return name();
    }
}
