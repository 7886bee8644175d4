/*
 * Card verdicts with the integer codes 0, 1 and 2 used in JSON.
 */
package bingo.model;

public enum CardStatus {

  BINGO_CORRECT(0),
  MISSING_NUMBERS(1),
  INCORRECT_NUMBERS(2);

  private final int code;

  private CardStatus(int code) {
    this.code = code;
  }

  /**
   * Any other code, such as 5, falls back to MISSING_NUMBERS.
   */
  public static CardStatus fromCode(int code) {
    switch (code) {
      case 0:
        return BINGO_CORRECT;
      case 1:
        return MISSING_NUMBERS;
      case 2:
        return INCORRECT_NUMBERS;
      default:
        return MISSING_NUMBERS;
    }
  }

  public int getCode() {
    return code;
  }
}
