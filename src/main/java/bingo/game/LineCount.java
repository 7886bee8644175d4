/*
 * Enumerates line counts of 2, 3 and 4. It looks one up by its count, falls back to LB_4, and
 * prints as the bare number.
 */
package bingo.game;

public enum LineCount {
	LB_2(2), LB_3(3), LB_4(4);
	private int count;

	private LineCount(int count) {
		this.count = count;
	}

	public static LineCount fromCount(int count) {
		for (LineCount lc : LineCount.values()) {
			if (lc.count == count) {
				return lc;
			}
		}
		return LB_4;
	}

	public int getCount() {
		return count;
	}

	@Override
	public String toString() {
		return count + "";
	}
}
