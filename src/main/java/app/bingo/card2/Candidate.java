/*
 * Pairs a row layout's bit pattern with its nine squares. getCells returns the stored array
 * itself, and CandidateGenerator may share one array between two candidates.
 */
package app.bingo.card2;

import bingo.model.BingoSquare;

/**
 * Represents a possible row for a ticket card
 */
public class Candidate {
    private final int number;
    private final BingoSquare[] cells;

    Candidate(int number, BingoSquare[] cells) {
        this.number = number;
        this.cells = cells;
    }

    public BingoSquare getCell(int index) {
        return cells[index];
    }

    int getNumber() {
        return number;
    }

    public BingoSquare[] getCells() {
        return cells;
    }
}
