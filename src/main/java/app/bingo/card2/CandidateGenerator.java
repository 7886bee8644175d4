/*
 * Each generate() call builds every nine-cell row layout whose bit pattern passes the run and
 * count rules, storing each as a Candidate. Layouts with no run of three filled cells go into both
 * lists; the rest go only into the ORDER_B list. Each accepted pattern also gets an empty bucket
 * list, which TicketGenerator later fills with line keys.
 */
package app.bingo.card2;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import bingo.model.BingoSquare;
import bingo.model.CellState;

/**
 * Generates the candidates for each row of a ticket card
 */
class CandidateGenerator {
    private List orderACandidates, orderBCandidates;
    private SparseArray bucketsByNumber;

    void generate() {
        orderACandidates = new ArrayList();
        orderBCandidates = new ArrayList();
        bucketsByNumber = new SparseArray();

        // num stays below 469, so it has at most nine bits and cellNum never drops below 0. Take
        // 87 (binary 1010111): reading from the right, the cells are filled, filled, filled,
        // empty, filled, empty, filled. The third filled cell in a row switches to ORDER_B, giving
        // five filled cells and two counted empties, and the two leftmost cells are padded empty.
        for (int num = 87; num < 469; num++) {
            BingoSquare[] cells = new BingoSquare[9];
            int cellNum = 9;
            Order order = Order.ORDER_A;
            boolean success = false;
            int remainingBits = num, emptyTotal = 0, filledTotal = 0;
            int emptyRun = 0, filledRun = 0;

            // Each bit of num, from the lowest, decides whether a cell (from the right) is filled or empty
            while (true) {
                if (remainingBits <= 0) {
                    success = true;
                    break;
                }

                if (remainingBits % 2 == 0) {
                    emptyTotal++;
                    emptyRun++;
                    cells[--cellNum] = new BingoSquare(CellState.EMPTY);
                    filledRun = 0;
                } else {
                    filledTotal++;
                    filledRun++;
                    if (filledRun == 3) {
                        order = Order.ORDER_B;
                    }

                    cells[--cellNum] = new BingoSquare(CellState.UNMARKED);
                    emptyRun = 0;
                }

                // A run of four filled cells, or of three empty ones, rejects the pattern with
                // success still false.
                if (filledRun > order.getSize() || emptyRun > 2) {
                    break;
                }

                remainingBits /= 2;
            }

            // The empties counted here stop at the highest set bit; the padded leading cells are
            // not included.
            if (success && filledTotal == 5 && emptyTotal > 1 && emptyTotal < 5) {
                for (; cellNum > 0; cellNum--) {
                    cells[cellNum - 1] = new BingoSquare(CellState.EMPTY);
                }

                if (order.equals(Order.ORDER_A)) {
                    orderACandidates.add(new Candidate(num, cells));
                }

                orderBCandidates.add(new Candidate(num, cells));
                bucketsByNumber.put(num, new ArrayList());
            }
        }
    }

    SparseArray getBuckets() {
        return bucketsByNumber;
    }

    List candidatesFor(Order order) {
        return order.equals(Order.ORDER_A) ? orderACandidates : orderBCandidates;
    }

    enum Order {
        ORDER_A(2), ORDER_B(3);

        private final int size;

        Order(int size) {
            this.size = size;
        }

        public int getSize() {
            return size;
        }
    }
}
