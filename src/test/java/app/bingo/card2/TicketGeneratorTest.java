package app.bingo.card2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.card.BaseCard;
import app.game.BingoGame;
import series.CardSeries;
import series.SeriesId;

@RunWith(RobolectricTestRunner.class)
public class TicketGeneratorTest {
    @Test public void everyStripHoldsOneToNinetyOnceInSixTickets() {
        CardSeries series = new TicketGenerator().generate(SeriesId.B90_SERIE_A, 0);
        assertEquals(6, series.getGames().size());
        for (Object game : series.getGames()) {
            BingoGame strip = (BingoGame) game;
            assertEquals(6, strip.getCardCount());
            boolean[] seen = new boolean[91];
            for (int t = 0; t < 6; t++) {
                BaseCard ticket = strip.getCard(t);
                int[] lastInColumn = new int[9];
                int count = 0;
                for (int r = 0; r < 3; r++) {
                    int inRow = 0;
                    for (int c = 0; c < 9; c++) {
                        int n = ticket.getSquare(r, c).getNumber();
                        if (n == 0) continue;
                        assertFalse("repeated " + n, seen[n]);
                        seen[n] = true;
                        // Column c holds the tens c (1-9 in the first, 80-90 in the last).
                        assertEquals(c, Math.min(n / 10, 8));
                        assertTrue("column " + c + " not ascending", n > lastInColumn[c]);
                        lastInColumn[c] = n;
                        inRow++;
                    }
                    assertEquals(5, inRow);
                    count += inRow;
                }
                assertEquals(15, count);
            }
            for (int n = 1; n <= 90; n++) {
                assertTrue("missing " + n, seen[n]);
            }
        }
    }
}
