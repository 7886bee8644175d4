/*
 * Holds one bingo card's id, verdict status, pattern code and its lists of correct and incorrect
 * numbers, and converts it to and from JSON using the keys cardId, bingoStatus, patternCode,
 * incorrectNumbersInCards and correctNumbersInCards. The setters for the number lists also set the
 * status to match.
 */
package bingo.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BingoCard {

    private CardStatus status;
    private int patternCode;
    private final int cardId;
    private List incorrectNumbers;
    private List correctNumbers;

    /**
     * A new card starts as MISSING_NUMBERS with empty lists and pattern code 0.
     */
    public BingoCard(int cardId) {
        this.cardId = cardId;
        status = CardStatus.MISSING_NUMBERS;
        incorrectNumbers = new ArrayList();
        correctNumbers = new ArrayList();
    }

    /**
     * Returns null rather than throwing when cardId, bingoStatus or either number array is missing
     * or malformed; patternCode is optional and stays 0 when absent, and an unknown status code
     * becomes MISSING_NUMBERS.
     */
    public static BingoCard fromJson(JSONObject card) {
        try {
            BingoCard bingoCard = new BingoCard(card.getInt("cardId"));
            bingoCard.status = CardStatus.fromCode(card.getInt("bingoStatus"));
            if(card.has("patternCode")) bingoCard.patternCode = card.getInt("patternCode");

            JSONArray incorrectArray = card.getJSONArray("incorrectNumbersInCards");
            for (int x = 0; x < incorrectArray.length(); x++) {
                bingoCard.incorrectNumbers.add(incorrectArray.getInt(x));
            }

            JSONArray correctArray = card.getJSONArray("correctNumbersInCards");
            for (int y = 0; y < correctArray.length(); y++) {
                bingoCard.correctNumbers.add(correctArray.getInt(y));
            }

            return bingoCard;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public CardStatus getStatus() {
        return status;
    }

    public int getCardId() {
        return cardId;
    }

    /**
     * Returns the card's own list, so changes made by the caller alter the card.
     */
    public List getCorrectNumbers() {
        return correctNumbers;
    }

    public List getIncorrectNumbers() {
        return incorrectNumbers;
    }

    /**
     * Every key is always written, including patternCode as 0, so the result reads back through
     * fromJson; list elements must be Integer, or the cast throws a ClassCastException that the
     * JSONException handler does not catch.
     */
    public JSONObject toJson() {
        JSONObject card = new JSONObject();

        try {
            card.put("cardId", cardId);
            card.put("bingoStatus", status.getCode());
            card.put("patternCode", patternCode);

            JSONArray incorrectArray = new JSONArray();
            Iterator iterator = this.incorrectNumbers.iterator();

            int number;
            while(iterator.hasNext()) {
                number = ((Integer)iterator.next()).intValue();
                incorrectArray.put(number);
            }

            card.put("incorrectNumbersInCards", incorrectArray);
            JSONArray correctArray = new JSONArray();
            iterator = this.correctNumbers.iterator();

            while(iterator.hasNext()) {
                number = ((Integer)iterator.next()).intValue();
                correctArray.put(number);
            }

            card.put("correctNumbersInCards", correctArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return card;
    }

    public int getPatternCode() {
        return this.patternCode;
    }

    /**
     * Replaces the list outright and marks the card BINGO_CORRECT, whatever its previous status.
     */
    public void setCorrectNumbers(List correctNumbers) {
        this.correctNumbers = correctNumbers;
        this.status = CardStatus.BINGO_CORRECT;
    }

    /**
     * Likewise replaces the list and marks the card INCORRECT_NUMBERS.
     */
    public void setIncorrectNumbers(List incorrectNumbers) {
        this.incorrectNumbers = incorrectNumbers;
        this.status = CardStatus.INCORRECT_NUMBERS;
    }

    public void setPatternCode(int patternCode) {
        this.patternCode = patternCode;
    }
}
