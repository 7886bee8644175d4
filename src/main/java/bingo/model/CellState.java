/*
 * Each constant carries a wire code and a count value.
 */
package bingo.model;

/**
 * State of one card or board square. The code is what JSON carries ("squareStatus"); the value is
 * 1 for a square that holds a number and 0 for an EMPTY one, so summing values counts numbers.
 */
public enum CellState {
  UNMARKED(0, 1),
  MARKED(1, 1),
  INCORRECT(2, 1),
  CORRECT(3, 1),
  /**
   * The only state with value 0, so a card's summed values equal its count of numbered squares.
   */
  EMPTY(4, 0),
  LOCKED(5, 1);

  private final int code;
  private final int value;

  private CellState(int code, int value) {
    this.code = code;
    this.value = value;
  }

  public int getCode() {
    return code;
  }

  public int getValue() {
    return value;
  }

  /**
   * An unknown code gives null.
   */
  public static CellState fromCode(int code) {
    // Linear search over the six constants, so codes must stay unique to resolve one-to-one.
    for (CellState state : values()) {
      if (state.code == code) {
        return state;
      }
    }
    // Callers must handle null for any code outside 0 to 5.
    return null;
  }
}
