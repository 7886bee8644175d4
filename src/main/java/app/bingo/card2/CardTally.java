/*
 * A BingoGame that also keeps running totals for the nine columns, adding each card's
 * getColumnTotal values as the card is added. Every added card must be a TicketCard.
 */
package app.bingo.card2;

import app.card.BaseCard;
import app.card.TicketCard;
import app.game.BingoGame;
import bingo.model.GameType;

class CardTally extends BingoGame {
    private final int[] counts = new int[9];

    CardTally() {
        super(GameType.BINGO_90.getRowCount());
    }

    @Override
    public void addCard(BaseCard card) {
        super.addCard(card);
        for (int i = 0; i < counts.length; i++) {
            counts[i] += ((TicketCard) card).getColumnTotal(i);
        }
    }

    int getCount(int index) {
        return counts[index];
    }
}
