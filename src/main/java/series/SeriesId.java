/*
 * Names each series by the game type it deals and the number of games it must hold. getGameCount
 * is package-private, so CardSeries can read it to tell when a series is full.
 */
package series;

import bingo.model.GameType;

/**
 * Which series to generate: its game type and how many games it holds. GameManager deals up to
 * six cards, one from each game, so a series holds six games.
 */
public enum SeriesId {
    B75_SERIE_A(GameType.BINGO_75, 6),
    B90_SERIE_A(GameType.BINGO_90, 6);

    private final GameType gameType;
    private final int gameCount;

    private SeriesId(GameType gameType, int gameCount) {
        this.gameType = gameType;
        this.gameCount = gameCount;
    }

    public GameType getGameType() {
        return gameType;
    }

    int getGameCount() {
        return gameCount;
    }
}
