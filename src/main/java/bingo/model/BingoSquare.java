/*
 * Models one square of a bingo grid, with its number, row, column and CellState, plus JSON
 * conversion and checks for whether it is free, marked or answered. A number of 0 means no number
 * has been assigned yet.
 */
package bingo.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BingoSquare {

  private int number;
  private int rowIndex;
  private int columnIndex;
  private CellState status;

  public BingoSquare(CellState status) {
    this.status = status;
  }

  public BingoSquare(CellState status, int rowIndex, int columnIndex) {
    this(status);
    this.rowIndex = rowIndex;
    this.columnIndex = columnIndex;
  }

  public BingoSquare(int rowIndex, int columnIndex) {
    this(CellState.UNMARKED, rowIndex, columnIndex);
  }

  /**
   * Delegates to the row-column constructor, so the square starts UNMARKED with the given number.
   */
  public BingoSquare(int number, int rowIndex, int columnIndex) {
    this(rowIndex, columnIndex);
    this.number = number;
  }

  /**
   * Creates a {@link BingoSquare} from a JSON object.
   * The column index is read from "columnIndex", or from "colIndex"
   * when the former key is missing.
   * @param json The json representation of a square
   * @return A {@link BingoSquare}
   */
  public static BingoSquare fromJson(JSONObject json) throws JSONException {
    // An EMPTY square keeps only its status; number, row and column stay 0 and no other key is
    // read.
    CellState status = CellState.fromCode(json.getInt("squareStatus"));
    if (status.equals(CellState.EMPTY)) {
      return new BingoSquare(status);
    }
    else {
      String columnIndex = !json.has("columnIndex") ? "colIndex" : "columnIndex";

      BingoSquare square = new BingoSquare(json.getInt("number"), json.getInt("rowIndex"), json.getInt(columnIndex));
      square.setStatus(status);
      return square;
    }
  }

  public int getColumnIndex() {
    return columnIndex;
  }

  /**
   * Always writes columnIndex, never colIndex, so fromJson finds it under its first choice.
   */
  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("number", number);
    json.put("rowIndex", rowIndex);
    json.put("columnIndex", columnIndex);
    json.put("squareStatus", status.getCode());
    return json;
  }

  public int getNumber() {
    return number;
  }

  public int getRowIndex() {
    return rowIndex;
  }

  public CellState getStatus() {
    return status;
  }

  public boolean isMarked() {
    return status.equals(CellState.MARKED);
  }

  public void setNumber(int number) {
    this.number = number;
  }

  public void setStatus(CellState status) {
    this.status = status;
  }

  public boolean isMarkedOrIncorrect() {
    return status.equals(CellState.MARKED) || status.equals(CellState.INCORRECT);
  }

  public boolean isAvailable() {
    // Free means no number yet and UNMARKED; tryAssignNumber applies the same test.
    return number == 0 && status.equals(CellState.UNMARKED);
  }

  /**
   * Assigns only to a free square: a square already holding 12, or one that is MARKED, returns
   * false and keeps its number.
   */
  public boolean tryAssignNumber(int number) {
    if (this.number == 0 && status.equals(CellState.UNMARKED)) {
      this.number = number;
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Counts MARKED as answered too, while isMarkedOrIncorrect leaves out CORRECT.
   */
  public boolean isAnswered() {
    return status.equals(CellState.MARKED) || status.equals(CellState.CORRECT) || status.equals(CellState.INCORRECT);
  }

  /**
   * Only MARKED reverts to UNMARKED; CORRECT and INCORRECT are kept.
   */
  public void unmarkIfMarked() {
    if (status.equals(CellState.MARKED)) status = CellState.UNMARKED;
  }
}
