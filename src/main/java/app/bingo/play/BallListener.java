/*
 * Callbacks for a drawn ball being shown and for taps on the board or on the card.
 */
package app.bingo.play;

import bingo.game.BingoBall;

public interface BallListener
{
	void onBallSelected(BingoBall ball);

	void onBoardTapped();

	void onCardTapped();
}
