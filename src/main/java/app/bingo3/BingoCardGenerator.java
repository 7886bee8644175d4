/*
 * Generates series of 5x5 cards for the 75-ball game, drawing each column's numbers from a pool of
 * its 15-number range (1-15, 16-30 and so on up to 75). generate refills and shuffles the five
 * pools for each game, then draws cards until the game and then the series need no more, cycling
 * the ball type across games. Each column's finished set is recorded as a sorted key in
 * usedPatterns, which is shared by every game in the series, so no set repeats. When three
 * replacement draws in a row still repeat a set, everything is reset and the whole series is
 * generated again from firstId.
 */
package app.bingo3;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import bingo.model.BingoSquare;
import bingo.model.CellState;

import app.card.BaseCard;
import app.card.PatternCard;

import app.android.util.ArrayUtils;

import ball.BallType;
import app.game.BingoGame;
import app.game.CardGenerator;

import series.CardSeries;
import series.SeriesId;

public class BingoCardGenerator implements CardGenerator {
	private List columnB;
	private List columnG;
	private List columnI;
	private List columnN;
	private List columnO;
	/**
	 * Holds the sorted column keys already used in this series. fillColumns does not touch it, and
	 * only resetColumns clears it.
	 */
	private List usedPatterns;
	/**
	 * Uses SHA1PRNG when the provider offers it, otherwise the default SecureRandom. It chooses
	 * the fill order and the picks, while Collections.shuffle uses its own default source.
	 */
	private SecureRandom random;

	public BingoCardGenerator() {
		resetColumns();
		try {
			random = SecureRandom.getInstance("SHA1PRNG");
		} catch(NoSuchAlgorithmException nsa) {
			random = new SecureRandom();
		}
	}

	// Fills the column with numbers in one of four random orders, followed by first + 7.
	private void fillColumn(List column, int first, int last) {
		column.clear();
		// Every order leaves first + 7 out and adds it at the end, so the pool always holds all 15
		// numbers. For example, first=1, last=15 in case 0 gives 1,15,2,14,...,7,9 and then 8.
		switch(random.nextInt(4)) {
		case 0:
			for(int i = first; last - i > 0; i++) {
				column.add(Integer.valueOf(i));
				column.add(Integer.valueOf(last--));
			}

			break;

		case 1:
			for(int i = first + 6, j = last - 6; j - i < 15; i--, j++) {
				column.add(Integer.valueOf(i));
				column.add(Integer.valueOf(j));
			}

			break;

		case 2:
			for(int i = last - 6, j = first; i < first + 15; i++, j++) {
				column.add(Integer.valueOf(j));
				column.add(Integer.valueOf(i));
			}

			break;

		case 3:
			for(int i = first + 6, j = last; i > last - 15; i--, j--) {
				column.add(Integer.valueOf(i));
				column.add(Integer.valueOf(j));
			}

			break;
		}
		column.add(Integer.valueOf(first + 7));
	}

	private PatternCard generateCard() {
		BingoSquare squares[][] = new BingoSquare[5][5];
		StringBuilder pattern = new StringBuilder();
		int offset = 1;
		for(int column = 0; column < 5; column++) {
			int used[] = {};
			for(int row = 0; row < 5; row++) {
				if(row == 2 && column == 2) {
					squares[row][column] = new BingoSquare(CellState.EMPTY, row, column);
					continue;
				}
				// pickNumber already draws at a random index, and this single shuffle of the pool
				// comes on top of that.
				shuffleColumn(column, 1);
				int n = pickNumber(column);
				// Row 4 is the column's last number, so only here is the full set known and
				// checked against usedPatterns.
				if(row == 4) {
					// The column's full number set must not repeat one used before; give up after three retries.
					int retries = 0;
					boolean alreadyUsed;
					do {
						StringBuilder potentialPattern = new StringBuilder();
						int numbers[] = new int[used.length];
						System.arraycopy(used, 0, numbers, 0, used.length);
						numbers = ArrayUtils.insertSorted(numbers, n);
						int length = numbers.length;
						for(int j = 0; j < length; j++) {
							int number = numbers[j];
							potentialPattern.append(",").append(number);
						}

						// The key is this column's numbers in ascending order, e.g. "1,3,7,11,14". Keys
						// persist across games until resetColumns.
						String key = potentialPattern.substring(1);
						alreadyUsed = usedPatterns.contains(key);
						// A repeated set puts n back into its pool and draws another number, and
						// the key is rebuilt from the new number on the next pass.
						if(alreadyUsed) {
							switch(column) {
							case 0:
								columnB.add(Integer.valueOf(n));
								break;

							case 1:
								columnI.add(Integer.valueOf(n));
								break;

							case 2:
								columnN.add(Integer.valueOf(n));
								break;

							case 3:
								columnG.add(Integer.valueOf(n));
								break;

							case 4:
								columnO.add(Integer.valueOf(n));
								break;
							}
							n = pickNumber(column);
							retries++;
							if(retries > 2)
								return null;
						} else {
							usedPatterns.add(key);
						}
					} while(alreadyUsed);
				}
				squares[row][column] = new BingoSquare(n, row, column);
				pattern.append(ArrayUtils.hexDigit(n - (offset - 1)));
				used = ArrayUtils.insertSorted(used, n);
			}

			offset += 15;
		}

		return new PatternCard(squares, pattern.toString());
    }

    /**
     * Removes and returns a random remaining number from the column's pool, so a drawn number is
     * not drawn again until it is put back or the pool is refilled. A column outside 0 to 4 gives
     * -1.
     */
    private int pickNumber(int column) {
    	switch(column) {
		case 0:
			return ((Integer)columnB.remove(random.nextInt(columnB.size()))).intValue();

		case 1:
			return ((Integer)columnI.remove(random.nextInt(columnI.size()))).intValue();

		case 2:
			return ((Integer)columnN.remove(random.nextInt(columnN.size()))).intValue();

		case 3:
			return ((Integer)columnG.remove(random.nextInt(columnG.size()))).intValue();

		case 4:
			return ((Integer)columnO.remove(random.nextInt(columnO.size()))).intValue();
    	}
    	return -1;
    }

	private void fillColumns() {
		fillColumn(columnB, 1, 15);
		fillColumn(columnI, 16, 30);
		fillColumn(columnN, 31, 45);
		fillColumn(columnG, 46, 60);
		fillColumn(columnO, 61, 75);
		shuffleColumn(0, 11);
		shuffleColumn(1, 11);
		shuffleColumn(2, 11);
		shuffleColumn(3, 11);
		shuffleColumn(4, 11);
	}

	private void shuffleColumn(int column, int count) {
		for(int i = 0; i < count; i++)
			switch(column) {
			case 0:
				Collections.shuffle(columnB);
				break;

			case 1:
				Collections.shuffle(columnI);
				break;

			case 2:
				Collections.shuffle(columnN);
				break;

			case 3:
				Collections.shuffle(columnG);
				break;

			case 4:
				Collections.shuffle(columnO);
				break;
			}
	}

	/**
	 * Replaces the pools and usedPatterns with empty lists. The pools are refilled by fillColumns,
	 * but the keys start over, which is why a restart rebuilds the whole series.
	 */
	private void resetColumns() {
		columnB = new ArrayList();
		columnI = new ArrayList();
		columnN = new ArrayList();
		columnG = new ArrayList();
		columnO = new ArrayList();
		usedPatterns = new ArrayList();
	}

	@Override
	public CardSeries generate(SeriesId seriesId, int firstId) {
		int cardId = firstId;
		CardSeries series = new CardSeries(seriesId);
		BallType balls[] = BallType.values();
		int ballTypeIndex = 0;
		do {
			fillColumns();
			BingoGame game = new Bingo75Game();
			// Assigns ball types round-robin. For example, with three types the games get types 0,
			// 1, 2, 0 and so on.
			game.setBallType(balls[ballTypeIndex++]);
			if(ballTypeIndex == balls.length)
				ballTypeIndex = 0;
			do {
				BaseCard patternCard = generateCard();
				// A null card means a column set could not avoid repeats. Everything is reset and
				// the series is rebuilt from the original firstId, discarding the games built so
				// far.
				if(patternCard == null) {
					resetColumns();
					return generate(seriesId, firstId);
				}
				// Ids are incremented before use, so the first card gets firstId + 1.
				cardId++;
				patternCard.setId(cardId);
				game.addCard(patternCard);
			} while(game.needsMoreCards());
			series.addGame(game);
		} while(series.needsMoreGames());
		return series;
	}
}
