/*
 * Checks the 90-ball ticket generator. Every strip of a series must hold each number from 1 to 90
 * exactly once across its six tickets, with five numbers in each row, each number in the column of
 * its tens, and numbers rising down each column. The second test gives two generators the same
 * seeded random source so they deal the same strips. It fills the second generator's candidate
 * buckets with the lines of the strip the first generator dealt second. It then checks that the
 * first card still gets id 1 and variant 1.
 */
package app.bingo.card2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.card.BaseCard;
import app.card.TicketCard;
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
            // Indexed by number, with slot 0 unused, because 0 marks an empty square and is
            // skipped.
            boolean[] seen = new boolean[91];
            for (int t = 0; t < 6; t++) {
                BaseCard ticket = strip.getCard(t);
                // Starts at 0 for each ticket, so the first number in any column passes the rising
                // check.
                int[] lastInColumn = new int[9];
                int count = 0;
                for (int r = 0; r < 3; r++) {
                    int inRow = 0;
                    for (int c = 0; c < 9; c++) {
                        // For example, 7 belongs in column 0 and 45 in column 4, and 80 to 90 all
                        // belong in column 8, because min caps 9 at 8.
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

    /** A generator that draws the same numbers as every other one made here. */
    private static TicketGenerator seeded() throws Exception {
        TicketGenerator generator = new TicketGenerator();
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN"); // seeded, it repeats its numbers
        random.setSeed(25);
        // Replaces the generator's private random field by reflection, so the test depends on that
        // field's name.
        Field field = TicketGenerator.class.getDeclaredField("random");
        field.setAccessible(true);
        field.set(generator, random);
        return generator;
    }

    /** Issue 25: a line repeated in the second strip starts the set again, from the id the caller asked for. */
    @Test public void aSetStartedAgainKeepsTheAskedFirstId() throws Exception {
        BingoGame second = (BingoGame) seeded().generate(SeriesId.B90_SERIE_A, 0).getGames().get(1);
        TicketGenerator generator = seeded(); // deals the same first strip, then meets the second one's lines
        Field field = TicketGenerator.class.getDeclaredField("generator");
        field.setAccessible(true);
        SparseArray buckets = ((CandidateGenerator) field.get(generator)).getBuckets();
        for (int t = 0; t < 6; t++) {
            TicketCard ticket = (TicketCard) second.getCard(t);
            for (int j = 0; j < 3; j++) {
                StringBuilder key = new StringBuilder();
                // The key joins the nine square numbers with no separator, empty squares as 0. It
                // goes into the bucket for the line's number, so the generator finds these lines
                // already present.
                for (int k = 0; k < 9; k++) key.append(ticket.getLineSquares(j)[k].getNumber());
                ((List) buckets.get(ticket.getLine(j).getNumber())).add(key.toString());
            }
        }
        // Dealt by the generator whose buckets now hold those lines.
        BingoGame first = (BingoGame) generator.generate(SeriesId.B90_SERIE_A, 0).getGames().get(0);
        assertEquals(1, first.getCard(0).getId());
        assertEquals(1, ((TicketCard) first.getCard(0)).getVariant());
    }
}
