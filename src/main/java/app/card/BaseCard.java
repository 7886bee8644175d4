/*
 * Holds a bingo card as a grid of squares with an id, an optional colour, a frozen flag and an
 * integer marking status, and converts it to and from JSON. The JSON constructor accepts either
 * nested row arrays or an object whose "grid" is a flat list of squares placed by their own row
 * and column indices. toJson always writes the nested form. Marking goes through mark and unmark,
 * which subclasses override to keep status in step with the squares, so toggle gets that upkeep
 * too.
 */
package app.card;

import bingo.model.BingoSquare;
import bingo.model.CellState;

import ball.BallType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseCard {

    /**
     * Indexed [row][column]. The column count is read from row 0, so the grid needs at least one
     * row for getColumnCount, toJson and the subclass constructors that size arrays from it.
     */
    protected BingoSquare[][] squares;
    protected String pattern;
    protected int id;
    /**
     * Encoded marking state of the card, built by the subclasses.
     */
    protected int status = 0;
    /**
     * Stays null unless set or read from "cardColor". The subclass encode methods call getValue on
     * it, so a colour must be set before encoding.
     */
    private BallType color;
    /**
     * Only stored and reported here; no method of this class checks it before marking.
     */
    private boolean frozen = false;

    protected BaseCard(BingoSquare[][] squares) {
        this.squares = squares;
    }

    /**
     * Reads "cardSquares" in either shape. "id" and "cardStatus" are required, but only when at
     * least one row or square is present, so an empty array leaves squares null and id and status
     * at 0.
     */
    public BaseCard(JSONObject jsonObject) throws JSONException {
        final Object cardSquaresObj = jsonObject.get("cardSquares");
        Boolean flatGrid = false;
        JSONArray cardSquares = null;
        if (cardSquaresObj instanceof JSONArray) {
            cardSquares = (JSONArray) cardSquaresObj;
        } else if (cardSquaresObj instanceof JSONObject) {
            cardSquares = ((JSONObject) cardSquaresObj).getJSONArray("grid");
            flatGrid = true;
        }
        final int rowCount = cardSquares.length();
        if (cardSquares.length() > 0) {
            if (!flatGrid) {
                // Every row is taken to have as many squares as the first: a longer row is cut to
                // that width, and a shorter one makes getJSONObject throw.
                final int columnCount = cardSquares.getJSONArray(0).length();
                squares = new BingoSquare[rowCount][columnCount];
                for (int i = 0; i < rowCount; i++) {
                    final JSONArray row = cardSquares.getJSONArray(i);
                    for (int j = 0; j < columnCount; j++) {
                        final JSONObject squareObject = row.getJSONObject(j);
                        squares[i][j] = BingoSquare.fromJson(squareObject);
                    }
                }
            } else {
                final int rowLength;
                final int columnLength;
                // a flat grid of 25 squares is a 5x5 card, anything else is 3x9
                if (rowCount == 25) {
                    rowLength = 5;
                    columnLength = 5;
                } else {
                    rowLength = 3;
                    columnLength = 9;
                }
                squares = new BingoSquare[rowLength][columnLength];
                // Each square lands at its own indices, so entries may come in any order and may
                // skip cells, which stay null. An index outside the chosen shape throws, e.g. row
                // index 4 when 24 entries select the 3x9 shape.
                for (int i = 0; i < rowCount; i++) {
                    final JSONObject squareObject = cardSquares.getJSONObject(i);
                    final BingoSquare bingoSquare = BingoSquare.fromJson(squareObject);
                    final int rowIndex = bingoSquare.getRowIndex();
                    final int columnIndex = bingoSquare.getColumnIndex();
                    squares[rowIndex][columnIndex] = bingoSquare;
                }
            }

            id = jsonObject.getInt("id");
            status = jsonObject.getInt("cardStatus");
            if (jsonObject.has("cardColor")) {
                color = BallType.fromValue(jsonObject.getInt("cardColor"));
            }
        }
    }

    public BallType getColor() {
        return color;
    }

    /**
     * A base card has no compact form. The two subclasses return dash-separated strings that their
     * fromString methods read back.
     */
    public String encode() {
        return "";
    }

    public BingoSquare getSquare(int row, int col) {
        return squares[row][col];
    }

    public int getStatus() {
        return status;
    }

    public int getId() {
        return id;
    }

    /**
     * Always writes nested row arrays, so a card read from the flat "grid" form is written back in
     * the nested form, with an EMPTY square for each cell it left out. Without a colour,
     * "cardColor" is left out too.
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        final JSONArray cardArray = new JSONArray();
        // Rows and columns come from the grid itself, so a 3x9 card and a 5x5 card both write
        // their full shape.
        final int rowCount = getRowCount();
        for (int i = 0; i < rowCount; i++) {
            final JSONArray columnArray = new JSONArray();
            final int columnCount = getColumnCount();
            for (int j = 0; j < columnCount; j++) {
                final BingoSquare square = getSquare(i, j);
                columnArray.put((square != null ? square : new BingoSquare(CellState.EMPTY)).toJson());
            }
            cardArray.put(columnArray);
        }
        json.put("id", id);
        json.put("cardSquares", cardArray);
        json.put("cardStatus", status);
        if (color != null) {
            json.put("cardColor", color.getValue());
        }
        return json;
    }

    public int getColumnCount() {
        return squares[0].length;
    }

    public int getRowCount() {
        return squares.length;
    }

    public CellState getSquareState(int row, int col) {
        return squares[row][col].getStatus();
    }

    public boolean isFrozen() {
        return frozen;
    }

    /**
     * Chooses by isAnswered. Because mark and unmark are overridable, a subclass's status
     * bookkeeping runs here as well.
     */
    public void toggle(int row, int col) {
        if (squares[row][col].isAnswered()) {
            unmark(row, col);
        } else {
            mark(row, col);
        }
    }

    public void mark(int row, int col) {
        squares[row][col].setStatus(CellState.MARKED);
    }

    public void setColor(BallType color) {
        this.color = color;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public void unmark(int row, int col) {
        squares[row][col].setStatus(CellState.UNMARKED);
    }
}
