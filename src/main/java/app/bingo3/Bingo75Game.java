/*
 * A bingo game sized to the row count of the 75-ball game type.
 */
package app.bingo3;

import bingo.model.GameType;

import app.game.BingoGame;

class Bingo75Game extends BingoGame {
	
	Bingo75Game() {
		super(GameType.BINGO_75.getRowCount());
	}
}
