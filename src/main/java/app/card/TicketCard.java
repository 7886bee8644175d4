/*
 * Models a 3x9 ticket, parsed from and encoded to an "id-variant-numbers-colour-mask" string. In
 * that string the numbers run down each column and the mask keeps one bit per square at
 * column*3+row. status instead packs three per-row masks that gain one bit per mark in the order
 * squares are marked, not by column. addLine copies the cell states of Candidate lines into
 * successive rows and adds each column's state values into columnTotals. isBingo only compares the
 * flags a caller sets through setTicketFlags.
 */
package app.card;

import java.util.ArrayList;
import java.util.List;

import bingo.model.BingoSquare;
import bingo.model.CellState;

import ball.BallType;
import app.bingo.card2.Candidate;

public class TicketCard extends BaseCard {

    /**
     * Raw list of the Candidate objects given to addLine; getLine casts them back.
     */
    private final List lines = new ArrayList();
    /**
     * Sized from the grid's column count at construction.
     */
    private final int[] columnTotals;
    private int variant;
    /**
     * Each row mask gains its next bit per mark, and the matching count holds how many marks that
     * row has.
     */
    private int row0Mask;
    private int row1Mask;
    private int row2Mask;
    private int row0Count;
    private int row1Count;
    private int row2Count;
    private int ticketFlags;

    public TicketCard(BingoSquare[][] squares) {
        super(squares);

        columnTotals = new int[getColumnCount()];
    }

    public TicketCard() {
        this(new BingoSquare[3][9]);
    }

    private void markFromMask(int mask) {
        int row = 0;
        int col = 0;
        while (mask > 0) {
            if (mask % 2 != 0) {
                mark(row, col);
            }
            mask /= 2;
            row++;
            if (row == 3) {
                row = 0;
                col++;
            }
        }
    }

    public static BaseCard fromString(String encodedString) {
        final String[] split = encodedString.split("-");
        // Entries fill (0,0), (1,0), (2,0), (0,1) and so on, so 27 entries fill the card. A zero
        // marks an empty square, and any other number starts unmarked.
        final String[] numbers = split[2].split("\\.");

        final BingoSquare[][] squares = new BingoSquare[3][9];
        int cardIndex = 0;
        int row = 0;
        int col = 0;
        while (cardIndex < numbers.length) {
            final int number = Integer.parseInt(numbers[cardIndex++]);
            squares[row][col] = new BingoSquare(number, row, col);
            squares[row][col].setStatus(number == 0 ? CellState.EMPTY : CellState.UNMARKED);
            if (row == 2) {
                // Set to -1 so the increment below brings it back to row 0 in the next column.
                row = -1;
                col++;
            }
            row++;
        }
        final TicketCard card = new TicketCard(squares);
        card.setId(Integer.parseInt(split[0]));
        card.setVariant(Integer.parseInt(split[1]));
        card.setColor(BallType.fromValue(Integer.parseInt(split[3])));
        // Reads bit c*3+r, the layout encode writes; for example, bit 5 is row 2 of column 1.
        card.markFromMask(Integer.parseInt(split[4]));
        return card;
    }

    public void setTicketFlags(int ticketFlags) {
        this.ticketFlags = ticketFlags;
    }

    @Override
    public String encode() {
        final StringBuilder stringBuilder = new StringBuilder();
        int mask = 0;
        for (int c = 0; c < 9; c++) {
            for (int r = 0; r < 3; r++) {
                // A dot precedes every number, and substring(1) drops the first one. All 27
                // squares must be non-null.
                stringBuilder.append(".").append(squares[r][c].getNumber());
                if (squares[r][c].isMarked()) {
                    mask |= (1 << (c * 3 + r));
                }
            }
        }
        return id + "-" + variant + "-" + stringBuilder.substring(1) + "-" + getColor().getValue() + "-" + mask;
    }

    @Override
    public void mark(int row, int col) {
        super.mark(row, col);
        if (row == 0) {
            // The bit is chosen by the row's mark count, not the column. Marking (1,4) then (1,7)
            // gives row1Mask 0b11 and status 3<<5 = 96.
            row0Mask |= (1 << row0Count++);
        } else if (row == 1) {
            row1Mask |= (1 << row1Count++);
        } else {
            row2Mask |= (1 << row2Count++);
        }
        // Each row gets five bits, so the sum stays exact only while no row holds more than five
        // marks.
        status = row0Mask + (row1Mask << 5) + (row2Mask << 10);
    }

    @Override
    public void unmark(int row, int col) {
        super.unmark(row, col);
        if (row == 0) {
            // Clears that row's highest set bit, whichever square in the row is unmarked.
            row0Mask ^= (1 << --row0Count);
        } else if (row == 1) {
            row1Mask ^= (1 << --row1Count);
        } else {
            row2Mask ^= (1 << --row2Count);
        }
        status = row0Mask + (row1Mask << 5) + (row2Mask << 10);
    }

    public void addLine(Candidate bingoLine) {
        final BingoSquare[] lineSquares = bingoLine.getCells();
        // The next free row is the number of lines already added, so only as many lines fit as the
        // grid has rows. Each copy keeps the candidate cell's state and is placed at the new row
        // and column i.
        final int newRowIndex = lines.size();
        final int lineLength = lineSquares.length;
        for (int i = 0; i < lineLength; i++) {
            final BingoSquare square = lineSquares[i];
            final CellState state = square.getStatus();
            final BingoSquare newSquare = new BingoSquare(state, newRowIndex, i);
            squares[newRowIndex][i] = newSquare;
        }
        lines.add(bingoLine);
        // Reads cells 0 to 8, so a line needs at least nine cells. Each cell's state value is
        // added to that column's running total.
        for (int c = 0; c < 9; c++) {
            final BingoSquare square = bingoLine.getCell(c);
            columnTotals[c] += square.getStatus().getValue();
        }
    }

    public int getColumnTotal(int c) {
        return columnTotals[c];
    }

    public Candidate getLine(int lineIndex) {
        return (Candidate) lines.get(lineIndex);
    }

    public BingoSquare[] getLineSquares(int lineIndex) {
        // Returns the grid row itself, so changes made through it show in the card.
        return squares[lineIndex];
    }

    public int getLineCount() {
        return lines.size();
    }

    public int getVariant() {
        return variant;
    }

    public boolean isBingo() {
        // a bingo is signalled by the flag value 1022
        return ticketFlags == 1022;
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }
}
