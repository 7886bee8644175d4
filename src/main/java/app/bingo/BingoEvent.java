package app.bingo;

import app.resources.ids.StringIds;

/**
 * Events triggered by the bingo caller.
 */
public enum BingoEvent {

    /**
     * Both bingo variants share the key "PLAY_BINGO", so the key alone cannot tell them apart.
     */
    PLAY_BINGO_RS(StringIds.PLAY_BINGO_RS, "PLAY_BINGO"),
    PLAY_BINGO_LF(StringIds.PLAY_BINGO_LF, "PLAY_BINGO"),
    BAD_BINGO(StringIds.BAD_BINGO, "BAD_BINGO"),
    CORRECT_BINGO(StringIds.CORRECT_BINGO, "CORRECT_BINGO"),
    FINISHED_GAME(StringIds.FINISHED_GAME, "FINISHED_GAME"),
    BC_EMPTY(StringIds.BC_EMPTY, "BC_EMPTY"),
    PAUSED(StringIds.PAUSED, "PAUSED"),
    BINGO_REACHED(StringIds.BINGO_REACHED, "BINGO_REACHED");


    /**
     * The code resource key.
     */
    private String key;

    /**
     * The message string resource id.
     */
    private int messageRes;

    /**
     * Constructor for caller events.
     *
     * @param res the message string resource id
     * @param key a mnemonic code for events
     */
    BingoEvent(int res, String key) {
        // Each key equals the sound tag BingoCaller queues for the same message.
        this.messageRes = res;
        this.key = key;
    }

    /**
     * Returns the message id.
     *
     * @return the message id
     */
    public int getMessageRes() {
        return messageRes;
    }
}
