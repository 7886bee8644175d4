/*
 * Models a 5x5 pattern card whose centre square is free, and keeps status as a 24-bit mask with
 * one bit per non-centre square, counted down each column. fromString rebuilds a card from an
 * "id-pattern-colour-mask" string, taking one character per square. encode writes the same four
 * parts back, so a parsed card re-encodes with its original pattern text.
 */
package app.card;

import bingo.model.BingoSquare;
import bingo.model.CellState;

import ball.BallType;
import app.android.util.ArrayUtils;

public class PatternCard extends BaseCard {

    public PatternCard(BingoSquare[][] squares, String pattern) {
        super(squares);
        this.pattern = pattern;
    }

    /**
     * An empty 5x5 grid to draw a pattern on: every square, the centre too, unmarked and numberless.
     */
    public PatternCard() {
        super(new BingoSquare[5][5]);
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 5; col++) {
                squares[row][col] = new BingoSquare(row, col);
            }
        }
    }

    // Marks the squares whose bits are set, skipping the free centre square.
    private void markFromMask(int mask) {
        int row = 0;
        int col = 0;
        while (mask > 0) {
            if (row == 2 && col == 2) {
                row++;
            }
            if (mask % 2 != 0) {
                mark(row, col);
            }
            mask /= 2;
            row++;
            if (row == 5) {
                row = 0;
                col++;
            }
        }
    }

    public static BaseCard fromString(String encodedString) {
        final String[] split = encodedString.split("-");
        final String cardString = split[1];

        final BingoSquare[][] squares = new BingoSquare[5][5];
        int cardIndex = 0;
        int rowIndex = 0;
        int colIndex = 0;
        while (cardIndex < cardString.length()) {
            // The centre consumes no character, so 24 characters fill the card column by column.
            if (rowIndex == 2 && colIndex == 2) {
                final BingoSquare square = new BingoSquare(CellState.EMPTY, 2, 2);
                squares[2][2] = square;
                rowIndex++;
            } else {
                final char c = cardString.charAt(cardIndex);
                // Column c holds numbers from 15c upward: a character that hexDigitValue rates as
                // 3 gives 33 in column 2.
                final int colRangeMin = 15 * colIndex;
                final int number = ArrayUtils.hexDigitValue(c) + colRangeMin;
                final BingoSquare square = new BingoSquare(number, rowIndex, colIndex);
                squares[rowIndex][colIndex] = square;
                cardIndex++;

                rowIndex++;
                if (rowIndex == 5) {
                    rowIndex = 0;
                    colIndex++;
                }
            }
        }
        final PatternCard card = new PatternCard(squares, cardString);
        card.setId(Integer.parseInt(split[0]));
        card.setColor(BallType.fromValue(Integer.parseInt(split[2])));
        // Marking through mark sets the same bits the mask held, so status is rebuilt from the
        // parsed value.
        card.markFromMask(Integer.parseInt(split[3]));
        return card;
    }

    @Override
    public String encode() {
        // The pattern text is stored as given, so it must be set, as fromString does, for a
        // meaningful encoding.
        return id + "-" + pattern + "-" + getColor().getValue() + "-" + getStatus();
    }

    @Override
    public void mark(int row, int col) {
        super.mark(row, col);
        // The free centre has no bit: a pattern carries it as a trailing "M".
        if (row == 2 && col == 2) {
            return;
        }
        // squares after the free centre square are shifted down by one bit
        final int extra = (col < 2 || (col == 2 && row < 2)) ? 1 : 0;
        int mark = row + 5 * col + extra;
        status |= (0x01 << (mark - 1));
    }

    @Override
    public void unmark(int row, int col) {
        super.unmark(row, col);
        if (row == 2 && col == 2) {
            return;
        }
        final int extra = (col < 2 || (col == 2 && row < 2)) ? 1 : 0;
        int mark = row + 5 * col + extra;
        // XOR flips the bit, so the bit is cleared only when that square's bit was set.
        status ^= (0x01 << (mark - 1));
    }
}
