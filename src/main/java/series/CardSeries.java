/*
 * Collects the games built for one SeriesId in the order they are added. needsMoreGames compares
 * that count with the series' game count, so a builder can keep adding until it turns false.
 */
package series;

import java.util.ArrayList;
import java.util.List;

import app.game.BingoGame;

/**
 * The games a generator built for one SeriesId.
 */
public class CardSeries {
    private final SeriesId seriesId;
    private final List games = new ArrayList();

    public CardSeries(SeriesId seriesId) {
        this.seriesId = seriesId;
    }

    public void addGame(BingoGame game) {
        games.add(game);
    }

    public boolean needsMoreGames() {
        return games.size() < seriesId.getGameCount();
    }

    public SeriesId getSeriesId() {
        return seriesId;
    }

    /**
     * Returns the live list, not a copy, so a change made through it changes the series and its
     * needsMoreGames answer.
     */
    public List getGames() {
        return games;
    }
}
