/*
 * Builds a series of games, each a CardTally of ticket cards. generateGame assembles cards from
 * random row candidates until tally.needsMoreCards() is false. A third line is kept only when the
 * three bit patterns pass an XOR sum test and isValidRow accepts the running column totals, after
 * which fillRange spreads each column's number range over the cards. generate checks every line's
 * numbers against per-pattern buckets and restarts on a repeat; it alternates orders, cycles ball
 * types and advances ids by six per game.
 */
package app.bingo.card2;

import android.util.SparseArray;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import app.card.TicketCard;
import app.game.BingoGame;
import app.game.CardGenerator;
import ball.BallType;
import series.CardSeries;
import series.SeriesId;
import bingo.model.BingoSquare;

public class TicketGenerator implements CardGenerator {
    private final CandidateGenerator generator = new CandidateGenerator();
    private SecureRandom random;
    /**
     * Candidates still drawable for the card being built; refilled for each card and cleared after
     * it.
     */
    private final List pending;
    /**
     * Indices of cards whose current column has no available square. Cleared when fillRange
     * finishes, so the next column starts with every card eligible.
     */
    private final List fullCards;

    public TicketGenerator() {
        generator.generate();

        try {
            random = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            random = new SecureRandom();
        }

        pending = new ArrayList();
        fullCards = new ArrayList();
    }

    /**
     * Walks every value from minValue to maxValue and places each in a randomly drawn card not yet
     * full in this column. The value goes into the first of that card's three rows whose
     * tryAssignNumber accepts it. Draws use indices 0 to 5, so the tally must hold at least six
     * cards.
     */
    private void fillRange(CardTally tally, int columnIndex, int minValue, int maxValue) {
        while (minValue <= maxValue) {
            int cardIndex;

            while (true) {
                cardIndex = random.nextInt(6);
                if (!fullCards.contains(cardIndex)) break;
            }

            for (int i = 0; i < 3 && !tally.getCard(cardIndex).getSquare(i, columnIndex).tryAssignNumber(minValue); i++);

            int vacantSquareCount = 0;
            for (int i = 0; i < 3; i++) {
                if (tally.getCard(cardIndex).getSquare(i, columnIndex).isAvailable()) {
                    vacantSquareCount++;
                }
            }
            if (vacantSquareCount == 0) {
                fullCards.add(cardIndex);
            }

            minValue++;
        }

        fullCards.clear();
    }

    /**
     * Ids follow currentId one by one, and the variant is currentId / 6 + 1. So currentId 12 gives
     * ids 13, 14 and onward, with variant 3.
     */
    private BingoGame generateGame(CandidateGenerator.Order order, int currentId) {
        CardTally tally = new CardTally();
        int lastId = currentId;

        do {
            pending.addAll(generator.candidatesFor(order));

            TicketCard card = new TicketCard();

            do {
                // Because candidates are removed when drawn, each one is tried at most once per
                // card.
                Candidate next = (Candidate) pending.remove(random.nextInt(pending.size()));
                // Only the third line is tested; the first two are accepted as drawn. A continue
                // jumps to the loop condition, so a rejected candidate is dropped and another is
                // drawn while any remain.
                if (card.getLineCount() == 2) {
                    int firstBits = card.getLine(0).getNumber();
                    int secondBits = card.getLine(1).getNumber();
                    int nextBits = next.getNumber();

                    int totalSum = (firstBits ^ secondBits) + (secondBits ^ nextBits) + (firstBits ^ nextBits);
                    if (totalSum != 1022) continue;

                    TicketCard tempCard = new TicketCard();

                    tempCard.addLine(card.getLine(0));
                    tempCard.addLine(card.getLine(1));
                    tempCard.addLine(next);

                    // isValidRow sees the tally's cards so far plus this complete three-line card.
                    if (!isValidRow(tally, tempCard)) continue;
                    card.setTicketFlags(totalSum);
                }

                card.addLine(next);
            } while (card.getLineCount() < 3 && pending.size() > 0);

            if (card.isBingo()) {
                card.setId(++lastId);
                card.setVariant(currentId / 6 + 1);

                tally.addCard(card);
            }

            pending.clear();
        } while (tally.needsMoreCards());

        // Range sizes 9, ten for each middle column and 11 match the totals isValidRow requires
        // with five cards added.
        fillRange(tally, 0, 1, 9);
        fillRange(tally, 1, 10, 19);
        fillRange(tally, 2, 20, 29);
        fillRange(tally, 3, 30, 39);
        fillRange(tally, 4, 40, 49);
        fillRange(tally, 5, 50, 59);
        fillRange(tally, 6, 60, 69);
        fillRange(tally, 7, 70, 79);
        fillRange(tally, 8, 80, 90);

        return tally;
    }

    /**
     * Compares column totals, including the proposed card, with bounds that tighten as the tally's
     * card count rises; an empty tally accepts.
     */
    private boolean isValidRow(CardTally tally, TicketCard card) {
        int column8Tally = tally.getCount(8) + card.getColumnTotal(8);
        boolean valid;

        // Bounds tighten with the number of cards already held. With one card, column 8 must be
        // above 2. With two, column 8 needs at least 5 and columns 1 to 7 at least 4 each. With
        // three, column 0 must be between 5 and 7, column 8 at least 7 and each middle column at
        // least 6.
        switch (tally.getCardCount()) {
            case 1:
                valid = column8Tally > 2;
                break;
            case 2:
                if (column8Tally >= 5) {
                    for (int i = 1; i < 8; i++) {
                        if ((tally.getCount(i) + card.getColumnTotal(i)) < 4) {
                            return false;
                        }
                    }

                    return true;
                }

                return false;
            case 3:
                int firstColumnTotal = tally.getCount(0) + card.getColumnTotal(0);
                if (firstColumnTotal < 5 || firstColumnTotal > 7 || column8Tally < 7) {
                    return false;
                }

                for (int i = 1; i < 8; i++) {
                    if ((tally.getCount(i) + card.getColumnTotal(i)) < 6) {
                        return false;
                    }
                }
                return true;
            case 4:
                // With four cards held, column 0 must reach 7 or 8, column 8 at least 9, and each
                // middle column 8 or 9.
                int firstColTotal = tally.getCount(0) + card.getColumnTotal(0);

                valid = firstColTotal >= 7 && firstColTotal <= 8 && column8Tally >= 9;
                if (valid) {
                    for (int i = 1; i < 8; i++) {
                        int columnTotal = tally.getCount(i) + card.getColumnTotal(i);
                        if (columnTotal < 8 || columnTotal > 9) {
                            return false;
                        }
                    }
                }
                break;
            case 5:
                // The last card must make every total exact: 9 + 7 × 10 + 11 = 90 squares across
                // the nine columns.
                valid = tally.getCount(0) + card.getColumnTotal(0) == 9 && column8Tally == 11;
                if (valid) {
                    for (int i = 1; i < 8; i++) {
                        int columnTotal = tally.getCount(i) + card.getColumnTotal(i);
                        if (columnTotal != 10) {
                            return false;
                        }
                    }
                }
                break;
            default:
                return true;
        }

        return valid;
    }

    @Override
    public CardSeries generate(SeriesId seriesId, int initialId) {
        CardSeries series = new CardSeries(seriesId);

        BallType[] ballTypes = BallType.values();
        CandidateGenerator.Order[] orders = CandidateGenerator.Order.values();

        // The buckets live in the shared generator, so recorded keys persist across generate
        // calls, including restarts.
        SparseArray buckets = generator.getBuckets();
        int ballTypeIndex = 0;
        int orderIndex = 0;

        do {
            CardTally cardTally = (CardTally) generateGame(orders[orderIndex], initialId);
            for (int i = 0; i < cardTally.getCardCount(); i++) {
                TicketCard ticket = (TicketCard) cardTally.getCard(i);
                for (int j = 0; j < 3; j++) {
                    // The key is the nine square numbers appended without separators.
                    StringBuilder key = new StringBuilder();
                    Candidate line = ticket.getLine(j);
                    BingoSquare[] squares = ticket.getLineSquares(j);

                    for (int k = 0; k < 9; k++) {
                        key.append(squares[k].getNumber());
                    }

                    List list = (List) buckets.get(line.getNumber());
                    if (list.contains(key.toString())) {
                        // A line layout was already generated; start the whole card over from the first id
                        return generate(seriesId, initialId - 6 * series.getGames().size());
                    }
                    list.add(key.toString());
                }
            }

            // Orders alternate and ball types cycle independently, each wrapping to index 0 at the
            // end of its array.
            cardTally.setBallType(ballTypes[ballTypeIndex++]);
            series.addGame(cardTally);

            initialId += 6;
            if (++orderIndex == orders.length) {
                orderIndex = 0;
            }
            if (ballTypeIndex == ballTypes.length) {
                ballTypeIndex = 0;
            }
        } while (series.needsMoreGames());

        return series;
    }
}
