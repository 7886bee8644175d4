/*
 * Produces a CardSeries for a series id, numbering its cards from firstId.
 */
package app.game;

import series.CardSeries;
import series.SeriesId;

/**
 * Builds a series of games; card ids start after firstId.
 */
public interface CardGenerator {
    public CardSeries generate(SeriesId seriesId, int firstId);
}
