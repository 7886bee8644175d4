/*
 * Gathers the cards of one game until it holds size of them, and records the ball type they share.
 */
package app.game;

import java.util.ArrayList;
import java.util.List;

import app.card.BaseCard;

import ball.BallType;

/**
 * One game of a series: a fixed number of cards (3 cards for 75-ball, a strip of 6 tickets for
 * 90-ball) that share one ball type.
 */
public class BingoGame {
    /**
     * Target count, checked by needsMoreCards; addCard does not enforce it.
     */
    private final int size;
    private final List cards = new ArrayList();
    /**
     * Null until setBallType is called.
     */
    private BallType ballType;

    public BingoGame(int size) {
        this.size = size;
    }

    public void addCard(BaseCard card) {
        cards.add(card);
    }

    /**
     * Valid indexes run from 0 to getCardCount() - 1; others throw.
     */
    public BaseCard getCard(int index) {
        return (BaseCard) cards.get(index);
    }

    public int getCardCount() {
        return cards.size();
    }

    public boolean needsMoreCards() {
        return cards.size() < size;
    }

    public BallType getBallType() {
        return ballType;
    }

    public void setBallType(BallType ballType) {
        this.ballType = ballType;
    }
}
