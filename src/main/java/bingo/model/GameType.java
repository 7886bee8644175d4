/*
 * Lists the two bingo variants with their highest number, row count and display-name resource.
 */
package bingo.model;

import java.util.Locale;

import app.resources.ids.StringIds;

import bingo.manager.BingoTheme;

public enum GameType {

  BINGO_75(StringIds.bingo_75_name, 75, 3),
  BINGO_90(StringIds.bingo_90_name, 90, 6);

  private final int nameResId;
  private final int maxNumber;
  private final int rowCount;

  private GameType(int nameResId, int maxNumber, int rowCount) {
    this.nameResId = nameResId;
    this.maxNumber = maxNumber;
    this.rowCount = rowCount;
  }

  /**
   * Only 90 selects BINGO_90; every other value, such as 80 or 0, yields BINGO_75.
   */
  public static GameType fromMaxNumber(int maxNumber) {
    return maxNumber == GameType.BINGO_90.maxNumber ? GameType.BINGO_90 : GameType.BINGO_75;
  }

  public int getRowCount() {
    return rowCount;
  }

  public int getMaxNumber() {
    return maxNumber;
  }

  /**
   * A fixed, untranslated key for analytics, such as "bingo_75"; getName() is localized.
   */
  public String getKey() {
    return name().toLowerCase(Locale.ROOT);
  }

  /**
   * Resolves the name through the context held by the BingoTheme singleton, so the text follows
   * that context's resources.
   */
  public String getName() {
    return BingoTheme.getInstance().getContext().getString(nameResId);
  }
}
