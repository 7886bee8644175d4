/*
 * Each mode has a fixed integer code, and fromCode maps a code back to its mode.
 */
package dalrovel;

/**
 * The game mode: the caller board alone, the board with the host's own cards, or a player's cards
 * only. GameManager stores it by its code.
 */
public enum BoardType {
    BINGO_BOARD(0),
    BOARD_AND_CARDS(1),
    PLAYER_CARDS(2);

    private final int code;

    private BoardType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * An unknown code gives null.
     */
    public static BoardType fromCode(int code) {
        // A linear search, so codes must stay unique; any code other than 0, 1 or 2 gives null.
        for (BoardType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
