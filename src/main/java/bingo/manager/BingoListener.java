/*
 * Receives every board-facing event of a running game: drawn balls, round resets, the finished
 * card, pattern changes and caller messages. The calls come from game code that may be off the UI
 * thread. That is why view work is wrapped in an Action and passed to runAction instead of
 * touching views directly.
 */
package bingo.manager;

import org.json.JSONArray;

import app.bingo.BingoEvent;
import bingo.game.BingoBall;

/**
 * The host screen's side of a game: GameManager and its caller report here what the board must
 * show. GameManager hands work for the views through runAction.
 */
public interface BingoListener {

	/** The draw may go on: the bingo buttons are enabled again. */
	void onRequestBall();

	/** Runs the action on the UI thread. */
	void runAction(Action action);

	/** Enables or disables the board and its bingo buttons. */
	void setInteractive(boolean interactive);

	/** A drawn ball, handed over once. */
	void onBallDrawn(BingoBall ball);

	/** The automatic draw has started waiting for balls: pausing is possible. */
	void onWaitingStart();

	void setMarkersVisibility(int visibility);

	void setMuted(boolean muted);

	/** The first resume of a restored game that already has drawn balls. */
	void onInitialBall();

	/**
	 * Every ball is drawn; the buttons are disabled.
	 *
	 * @param announced true when the caller is announcing it, so no other notice is needed
	 */
	void setEmptyCard(boolean announced);

	/**
	 * Receives the full current pattern list as JSON each time the patterns change.
	 */
	void onPatternsChanged(JSONArray patterns);

	/** A new round has started. */
	void onReset();

	/** A caller message, with the language it is spoken in. */
	void onEvent(BingoEvent event, String language);
}
