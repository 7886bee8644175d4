/*
 * Wraps a grid supplied by the caller and fills it at construction with squares numbered 1 upward
 * in row-major order. Squares can then be marked by number or by cell, and a whole row can be
 * locked by its letter. resetCells clears the marks, and toJson writes the grid as one JSON array
 * per row.
 */
package bingo.game;

import bingo.model.BingoSquare;
import bingo.model.CellState;

import org.json.JSONArray;
import org.json.JSONException;

public class BingoBoard {
	private final BingoSquare[][] grid;
	public BingoBoard(BingoSquare[][] grid) {
		this.grid = grid;
		int number = 0;
		for (int i = 0; i < getHeight(); ++i) {
			for (int j = 0; j < getWidth(); ++j) {
				// The pre-increment starts numbering at 1. On a 5-wide grid, row 1 column 0 gets
				// number 6.
				grid[i][j] = new BingoSquare(++number, i, j);
			}
		}
	}
	private void lockLetterRow(int row) {
		// This always touches columns 0 to 14, so the grid must be at least 15 columns wide.
		for (int i = 0; i < 15; ++i) {
			grid[row][i].setStatus(CellState.LOCKED);
		}
	}

	public BingoSquare getCell(int row, int column) {
		return grid[row][column];
	}

	public int getWidth() {
		return grid[0].length;
	}

	public int getHeight() {
		return grid.length;
	}

	/**
	 * B, I, N, G and O map to rows 0 to 4 in that order. Any other string leaves the board
	 * unchanged.
	 */
	public void lockLetter(String letter) {
		switch (letter) {
		case "B":
			lockLetterRow(0);
			break;
		case "I":
			lockLetterRow(1);
			break;
		case "N":
			lockLetterRow(2);
			break;
		case "G":
			lockLetterRow(3);
			break;
		case "O":
			lockLetterRow(4);
			break;
		}
	}

	/**
	 * Marks the first square holding this number and returns its row, column and flat index, or
	 * null if no square holds it. On a 5-wide grid, row 2 column 3 gives flat index 2*5+3 = 13.
	 */
	public int[] markNumber(int number) {
		int[] result = new int[3];
		final int h = grid.length;
		final int w = grid[0].length;
		for (int i = 0; i < h; ++i) {
			for (int j = 0; j < w; ++j) {
				if (number == getCell(i, j).getNumber()) {
					markCell(i, j);
					result[0] = i;
					result[1] = j;
					result[2] = i * w + j;
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * A null array does nothing. Each entry is parsed as an int, so a non-numeric entry throws
	 * NumberFormatException. The break stops at the first match for each square.
	 */
	public void markNumbers(String[] numbers) {
		if (numbers != null) {
			for (int j = 0; j < getWidth(); j++) {
				for (int i = 0; i < getHeight(); i++) {
					for (String n : numbers) {
						if (Integer.parseInt(n) == grid[i][j].getNumber()) {
							grid[i][j].setStatus(CellState.MARKED);
							break;
						}
					}
				}
			}
		}
	}

	public void markCell(int row, int column) {
		grid[row][column].setStatus(CellState.MARKED);
	}

	public JSONArray toJson() throws JSONException {
		final JSONArray json = new JSONArray();
		for (int i = 0; i < grid.length; ++i) {
			JSONArray temp = new JSONArray();
			for (int j = 0; j < grid[0].length; ++j) {
				temp.put(j, grid[i][j].toJson());
			}
			json.put(i, temp);
		}
		return json;
	}

	public void resetCells() {
		for (int j = 0; j < getWidth(); j++) {
			for (int i = 0; i < getHeight(); i++) {
				grid[i][j].unmarkIfMarked();
			}
		}
	}
}
