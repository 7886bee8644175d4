/*
 * Runs one draw. It builds one ball per number up to the game type's maximum; for the 75-ball game
 * it keeps only balls whose letter column is used by at least one pattern. The balls are shuffled
 * through many rounds and moved into a pool in random order. drawBall and markDrawn move balls
 * from the pool to the drawn list, recording each number, a comma-separated history and the ball's
 * draw order. findMatches tests cards against the pattern codes and builds result cards, judging
 * their marked numbers against the drawn numbers.
 */
package bingo.game;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.card.BaseCard;
import app.card.CardEntry;
import bingo.model.BingoCard;
import bingo.model.BingoSquare;
import bingo.model.CardStatus;
import bingo.model.GameType;

import org.json.JSONArray;
import org.json.JSONException;

public class BingoDraw {

	/**
	 * Set only by initLetters for the 75-ball game, so otherwise it stays null and getLetters
	 * returns null.
	 */
	private List letters;
	private boolean firstCall = true;
	private final GameType type;
	private final List patterns;
	/**
	 * Emptied by dealPool at construction, so after that every undrawn ball lives in pool.
	 */
	private final List balls;
	private final List pool;
	private final List drawn;
	/**
	 * findMatches checks marked card numbers against this list to tell hits from faults.
	 */
	private final List drawnNumbers;
	private final StringBuilder history;

	private SecureRandom random;
	private final int total;

	public BingoDraw(GameType type, List patterns) {
		this.type = type;
		this.patterns = patterns;
		this.balls = new ArrayList();
		this.pool = new ArrayList();
		this.drawn = new ArrayList();
		this.drawnNumbers = new ArrayList();
		this.history = new StringBuilder();
		try {
			// Falls back to the platform's default SecureRandom if the SHA1PRNG algorithm is not
			// available.
			this.random = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException ex) {
			this.random = new SecureRandom();
		}
		final int count = type.getMaxNumber();
		for (int i = 1; i <= count; ++i) {
			this.balls.add(new BingoBall(i));
		}
		if (type.equals(GameType.BINGO_75)) {
			initLetters(patterns);
			for (int i = count - 1; i >= 0; --i) {
				final int n = ((BingoBall) this.balls.get(i)).getNumber();
				if (n >= 1 && n <= 15 && this.letters.contains("B")) {
					((BingoBall) this.balls.get(i)).setLetter('B');
				} else if (n >= 16 && n <= 30 && this.letters.contains("I")) {
					((BingoBall) this.balls.get(i)).setLetter('I');
				} else if (n >= 31 && n <= 45 && this.letters.contains("N")) {
					((BingoBall) this.balls.get(i)).setLetter('N');
				} else if (n >= 46 && n <= 60 && this.letters.contains("G")) {
					((BingoBall) this.balls.get(i)).setLetter('G');
				} else if (n >= 61 && n <= 75 && this.letters.contains("O")) {
					((BingoBall) this.balls.get(i)).setLetter('O');
				} else {
					this.balls.remove(i);
				}
			}
		}
		// Counted before dealPool moves every ball into the pool.
		total = this.balls.size();
		dealPool();
	}

	/**
	 * Both branches end in random extraction (case 7 hits the default). They differ only in which
	 * two interleaves run afterwards: 0 and 1 for true, 3 and 2 for false.
	 */
	private void shuffleRound(boolean shuffleRandom) {
		if (shuffleRandom) {
			permute(7);
			permute(0);
			permute(1);
		} else {
			permute(7);
			permute(3);
			permute(2);
		}
	}

	/**
	 * Shuffles the list twice, then rebuilds it with one interleave chosen by type; an odd middle
	 * element always goes last. For n=5, case 0 gives indices 0,4,1,3,2, case 1 gives 0,3,1,4,2,
	 * case 2 gives 3,1,4,0,2 and case 3 gives 4,1,3,0,2. Any other type pulls the remaining balls
	 * out at random indices.
	 */
	private void permute(int type) {
		final int n = balls.size();
		final int m = n / 2;
		final int r = n % 2;
		final int a = m + r;
		int k = 0;
		List temp = new ArrayList();
		Collections.shuffle(balls);
		Collections.shuffle(balls);
		switch (type) {
		case 0:
			int asc = 0;
			int desc = n - 1;
			while (desc - asc > 0) {
				temp.add(balls.get(asc));
				temp.add(balls.get(desc));
				asc++;
				desc--;
			}
			if (r == 1) {
				temp.add(balls.get(m));
			}
			break;
		case 1:
			for (int i = a; i < n; i++) {
				temp.add(balls.get(k));
				temp.add(balls.get(i));
				k++;
			}
			if (r == 1) {
				temp.add(balls.get(m));
			}
			break;
		case 2:
			k = m - 1;
			for (int i = a; i < n; i++) {
				temp.add(balls.get(i));
				temp.add(balls.get(k));
				k--;
			}
			if (r == 1) {
				temp.add(balls.get(m));
			}
			break;
		case 3:
			int j = n - 1;
			for (int i = m - 1; i >= 0; i--) {
				temp.add(balls.get(j--));
				temp.add(balls.get(i));
			}
			if (r == 1) {
				temp.add(balls.get(m));
			}
			break;
		default:
			while (balls.size() > 0) {
				temp.add(balls.remove(random.nextInt(balls.size())));
			}
		}
		balls.clear();
		balls.addAll(temp);
	}

	/**
	 * The count is taken before shuffling, and the loop moves exactly that many balls, leaving
	 * balls empty and pool in random order.
	 */
	private void dealPool() {
		final int t = balls.size();
		shuffleRounds(7, true);
		for (int i = 0; i < t; i++) {
			pool.add(balls.remove(random.nextInt(balls.size())));
		}
	}

	/**
	 * Each call runs two rounds with opposite flags, then recurses with one less count and the
	 * flag flipped. A count of 7 gives 7 calls, 14 rounds and 42 permutes.
	 */
	private void shuffleRounds(int count, boolean offset) {
		shuffleRound(!offset);
		shuffleRound(offset);
		if (count - 1 > 0) {
			shuffleRounds(count - 1, !offset);
		}
	}

	/**
	 * Counts pattern squares per column across all patterns and keeps only letters whose column has
	 * at least one. Bits fill 5 rows per column; the centre is skipped, so bit 12 is row 3 of
	 * column 2, and 24 bits cover the card.
	 */
	private void initLetters(List patterns) {
		Iterator patternsIterator = patterns.iterator();
		int[] squareCounts = { 0, 0, 0, 0, 0 };
		while (patternsIterator.hasNext()) {
			CardEntry cardEntry = (CardEntry) patternsIterator.next();
			String[] codes = cardEntry.getCodeArray();
			for (int i = 0; i < codes.length; i++) {
				String value = codes[i];
				int row = 0;
				int column = 0;
				// A trailing M is dropped so that the rest parses as a number.
				if (value.charAt(value.length() - 1) == 'M') {
					value = value.substring(0, value.length() - 1);
				}
				int n = Integer.parseInt(value);
				// Each set bit is a square of the pattern; the centre square is skipped
				while (n > 0) {
					if (row == 5) {
						column++;
						row = 0;
					}
					if (row == 2 && column == 2) {
						row = 3;
					}
					if ((n % 2 != 0)) {
						squareCounts[column]++;
					}
					n = n/2;
					row++;
				}
			}
		}
		letters = new ArrayList();
		letters.add("B");
		letters.add("I");
		letters.add("N");
		letters.add("G");
		letters.add("O");
		// Removes from the end so that earlier indices stay valid while each index i still matches
		// column i.
		for (int i = 4; i >= 0; --i) {
			if (squareCounts[i] == 0) {
				letters.remove(i);
			}
		}
	}

	/**
	 * A card matches a pattern when every bit of the pattern is set in the card's status. Each
	 * match yields a new BingoCard with that card's id. Numbers on pattern squares where
	 * isMarkedOrIncorrect is true are split into hits if drawn and faults if not. A card matching
	 * several patterns yields several entries.
	 */
	public List findMatches(List cards) {
		final List allMatches = new ArrayList();
		Iterator cardsIterator = cards.iterator();
		while (cardsIterator.hasNext()) {
			BaseCard card = (BaseCard) cardsIterator.next();
			List cardMatches = new ArrayList();
			Iterator patternsIterator = patterns.iterator();
			while (patternsIterator.hasNext()) {
				CardEntry cardEntry = (CardEntry) patternsIterator.next();
				int[] winPatterns = cardEntry.getPatterns();
				for (int i = 0; i < winPatterns.length; i++) {
					// Pattern 31 matches status 63, since 63 & 31 == 31, but not status 30.
					if (winPatterns[i] == (card.getStatus() & winPatterns[i])) {
						cardMatches.add(winPatterns[i]);
					}
				}
			}
			if (cardMatches.size() > 0) {
				Iterator cardMatchesIterator = cardMatches.iterator();
				while (cardMatchesIterator.hasNext()) {
					int pattern = (int) cardMatchesIterator.next();
					List faults = new ArrayList();
					List hits = new ArrayList();
					final BingoCard bingoCard = new BingoCard(
							card.getId());
					bingoCard.setPatternCode(pattern);
					// Decodes bits the same way as initLetters, skipping the centre square.
					if (type.equals(GameType.BINGO_75)) {
						int row = 0;
						int column = 0;
						while (pattern > 0) {
							if (row == 5) {
								column++;
								row = 0;
							}
							if (row == 2 && column == 2) {
								row = 3;
							}
							if ((pattern % 2 != 0)) {
								BingoSquare cell = card.getSquare(row,
										column);
								if (cell.isMarkedOrIncorrect()) {
									if (drawnNumbers
											.contains(cell.getNumber())) {
										hits.add(cell.getNumber());
									} else {
										faults.add(cell.getNumber());
									}
								}
							}
							pattern = pattern/2;
							row++;
						}
					} else {
						// Line patterns: each row is a block of 5 bits
						int[] rows = {};
						// Combined codes select several rows; for example, 1023 is 31 + 992, which
						// means rows 0 and 1. Any unlisted code leaves rows empty, so no numbers
						// are collected for it.
						switch (pattern) {
						case 31:
							rows = new int[] { 0 };
							break;
						case 992:
							rows = new int[] { 1 };
							break;
						case 31744:
							rows = new int[] { 2 };
							break;
						case 1023:
							rows = new int[] { 0, 1 };
							break;
						case 32736:
							rows = new int[] { 1, 2 };
							break;
						case 31775:
							rows = new int[] { 0, 2 };
							break;
						case 32767:
							rows = new int[] { 0, 1, 2 };
							break;
						}
						int rowCount = rows.length;
						for (int index = 0; index < rowCount; index++) {
							int row = rows[index];
							// Each selected row is scanned across 9 columns.
							for (int column = 0; column < 9; column++) {
								BingoSquare cell = card.getSquare(
										row, column);
								if (cell.isMarkedOrIncorrect()) {
									if (drawnNumbers
											.contains(cell.getNumber())) {
										hits.add(cell.getNumber());
									} else {
										faults.add(cell.getNumber());
									}
								}
							}
						}
					}
					// Faults take priority: if any exist, the correct numbers are never set.
					if (!faults.isEmpty()) {
						bingoCard.setIncorrectNumbers(faults);
					} else if (!hits.isEmpty()) {
						bingoCard.setCorrectNumbers(hits);
					}
					// The card is kept unless its own status reports MISSING_NUMBERS.
					if (!bingoCard.getStatus().equals(
							CardStatus.MISSING_NUMBERS)) {
						allMatches.add(bingoCard);
					}
				}
			}
		}
		return allMatches;
	}

	/**
	 * The pool must not be empty, since nextInt(0) throws IllegalArgumentException. Order is
	 * 1-based, so the third ball drawn gets order 3.
	 */
	public BingoBall drawBall() {
		BingoBall ball = (BingoBall) pool.remove(random.nextInt(pool.size()));
		drawn.add(ball);
		drawnNumbers.add(ball.getNumber());
		history.append(",").append(ball.getNumberText());
		ball.setOrder(drawn.size());
		return (BingoBall) drawn.get(drawn.size() - 1);
	}

	public int getTotal() {
		return total;
	}

	public int getDrawnCount() {
		return drawn.size();
	}

	public List getLetters() {
		return letters;
	}

	public JSONArray toJson() throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = 0; i < drawn.size(); ++i) {
			array.put(i, ((BingoBall) drawn.get(i)).toJson());
		}
		return array;
	}

	/**
	 * Throws IndexOutOfBoundsException when nothing has been drawn.
	 */
	public BingoBall getLastDrawn() {
		return (BingoBall) drawn.get(drawn.size() - 1);
	}

	public String getHistory() {
		// Every ball appends a leading comma, which is dropped here. Drawing 5 then 12 gives
		// "5,12", and no draws give "0".
		return history.length() == 0 ? "0" : history.substring(1);
	}

	public List getDrawn() {
		return drawn;
	}

	public boolean isPoolEmpty() {
		return pool.isEmpty();
	}

	public boolean hasBallsLeft() {
		return !pool.isEmpty();
	}

	/**
	 * Returns true at most once: on the first call, and only if balls were already drawn by then,
	 * for example restored through markDrawn.
	 */
	public boolean consumeInitial() {
		if (firstCall) {
			firstCall = false;
			return !drawn.isEmpty();
		}
		return false;
	}

	/**
	 * Removes at most one pattern entry: the first one with a code equal to code.
	 */
	public void removePatternWith(int code) {
		for (int i = 0; i < patterns.size(); i++) {
			CardEntry entry = (CardEntry) patterns.get(i);
			int[] codes = entry.getPatterns();
			for (int j = 0; j < codes.length; j++) {
				if (codes[j] == code) {
					// Returning right after the removal keeps the loop from reading shifted
					// indices.
					patterns.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * Moves each listed number found in the pool into drawn, in the order given, updating history
	 * and order as drawBall does. Numbers not in the pool are skipped, and a non-numeric entry
	 * throws NumberFormatException.
	 */
	public void markDrawn(String[] numbers) {
		for (String number : numbers) {
			for (int j = pool.size() - 1; j >= 0; j--) {
				if (Integer.parseInt(number) == ((BingoBall) pool.get(j))
						.getNumber()) {
					BingoBall ball = (BingoBall) pool.remove(j);
					drawn.add(ball);
					drawnNumbers.add(ball.getNumber());
					history.append(",").append(ball.getNumberText());
					ball.setOrder(drawn.size());
					break;
				}
			}
		}
	}
}
