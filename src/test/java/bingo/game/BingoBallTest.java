/*
 * Checks that a ball's JSON carries its letter, its number, and the first two position entries as
 * row and column, and that its lowercase letter follows from the letter that was set.
 */
package bingo.game;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class BingoBallTest {
    @Test public void jsonKeepsLetterNumberAndBoardPosition() throws Exception {
        BingoBall ball = new BingoBall(47);
        ball.setLetter('G');
        ball.setPosition(new int[] {3, 1, 46});
        JSONObject json = ball.toJson();
        assertEquals("G", json.getString("letter"));
        assertEquals(47, json.getInt("number"));
        assertEquals(3, json.getInt("row"));
        assertEquals(1, json.getInt("column"));
        assertEquals("g", ball.getLowerLetter());
    }
}
