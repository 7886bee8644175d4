/*
 * Represents one numbered ball in a draw, with an optional letter, its draw order, a board
 * position and a spent flag. setLetter keeps the letter and its lower-case copy in step. Order can
 * only be set from within the package, and toJson reports the letter, number, order, row and
 * column.
 */
package bingo.game;

import org.json.JSONException;
import org.json.JSONObject;

public class BingoBall {
	private final int number;
	private int order;
	private int hits;
	/**
	 * Every entry is -1 until setPosition replaces the array.
	 */
	private int[] position = { -1, -1, -1 }; // row, column, flat index
	private char letter = '#';
	private String lowerLetter = "";
	private boolean spent = false;
	private String label = "";

	public BingoBall(int number) {
		this.number = number;
	}

	public int getHits() {
		return hits;
	}

	public String getLowerLetter() {
		return lowerLetter;
	}

	public char getLetter() {
		return letter;
	}

	public String getLabel() {
		return label;
	}

	public int getNumber() {
		return number;
	}

	public int getOrder() {
		return order;
	}

	public int[] getPosition() {
		return position;
	}

	public String getLetterText() {
		return letter + "";
	}

	public String getNumberText() {
		return number + "";
	}

	/**
	 * Adds a trailing period only when the lower-case letter is "i". Any other letter, or the
	 * empty default, comes back unchanged.
	 */
	public String getLetterPrefix() {
		if ("i".equals(lowerLetter)) {
			return lowerLetter + ".";
		}
		return lowerLetter;
	}

	public boolean isAvailable() {
		return !spent;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}

	public void setLetter(char letter) {
		this.letter = letter;
		this.lowerLetter = (letter + "").toLowerCase();
	}

	public void setLabel(String label) {
		this.label = label;
	}

	void setOrder(int order) {
		this.order = order;
	}

	public void setPosition(int[] position) {
		this.position = position;
	}

	public JSONObject toJson() throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("letter", getLetterText());
		json.put("number", number);
		json.put("order", order);
		// Row and column stay -1 unless setPosition has been called. The flat index in position[2]
		// is not included in the JSON.
		json.put("row", position[0]);
		json.put("column", position[1]);
		return json;
	}

	public void spend() {
		spent = true;
	}
}
