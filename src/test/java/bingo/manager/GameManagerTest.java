/*
 * Exercises the game manager singleton under Robolectric the way the app drives it. Setup screens
 * set the type, mode and patterns, then balls are drawn against a Board listener that resumes the
 * game after each ball, as the board view would. Each test clears the settings preferences and
 * builds a fresh manager through reflection. The shadow speech engine's init is completed by hand,
 * and the main looper's clock is advanced to run timed steps. Patterns come from the real
 * database, either seeded rows or newly inserted ones. Saved games are checked by building a
 * second manager and loading the save into it.
 */
package bingo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.bingo.BingoEvent;
import app.bingo.BingoSpeed;
import app.card.BaseCard;
import app.card.CardEntry;
import app.database.DatabaseOpenHelper;
import app.database.DatabaseWrapper;
import app.database.QueryCursor;
import bingo.game.BingoBall;
import bingo.model.BingoCard;
import bingo.model.BingoSquare;
import bingo.model.CardStatus;
import bingo.model.CellState;
import bingo.model.GameType;
import dalrovel.BoardType;
import db.PurchaseStore;
import settings.GameSetting;
import sound.SoundManager;

@RunWith(RobolectricTestRunner.class)
public class GameManagerTest {

    /** The host board as BingoBoardActivity joins it: a shown ball lets the draw go on. */
    static class Board implements BingoListener {
        /**
         * Every ball the manager hands over, in draw order; later compared with getDrawnBalls.
         */
        final List<BingoBall> balls = new ArrayList<>();
        /**
         * Each pattern list the manager reports after a pattern change.
         */
        final List<JSONArray> patterns = new ArrayList<>();

        @Override public void onBallDrawn(BingoBall ball) {
            balls.add(ball);
            // BingoBoardView's ball animation ends in registerInteraction, i.e. resumeGame.
            GameManager.getInstance().resumeGame();
        }
        /**
         * Actions run at once instead of being deferred, so their effects are visible to the test
         * as soon as the call returns.
         */
        @Override public void runAction(Action action) { action.execute(); }
        @Override public void onPatternsChanged(JSONArray list) { patterns.add(list); }
        @Override public void onRequestBall() {}
        @Override public void setInteractive(boolean interactive) {}
        @Override public void onWaitingStart() {}
        @Override public void setMarkersVisibility(int visibility) {}
        @Override public void setMuted(boolean muted) {}
        @Override public void onInitialBall() {}
        @Override public void setEmptyCard(boolean announced) {}
        @Override public void onReset() {}
        @Override public void onEvent(BingoEvent event, String language) {}
    }

    private Context context;
    private GameManager game;
    private Board board;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // US English is marked as available on the shadow engine, so the language can load after
        // init.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        PurchaseStore.init(context);
        // The stores are singletons that outlive a test: start each test from empty settings.
        ((SharedPreferences) field(PurchaseStore.class, "preferences").get(PurchaseStore.getInstance()))
                .edit().clear().commit();
        SoundManager.init(context);
        game = newManager();
    }

    /** What the app does on a cold start: a new GameManager whose speech engine comes up. */
    private GameManager newManager() throws Exception {
        // Clearing the static instance field makes init build a new manager instead of keeping the
        // old one.
        field(GameManager.class, "instance").set(null, null);
        GameManager.init(context);
        // The shadow engine does not call back by itself, so its init listener is invoked with
        // SUCCESS by hand.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(1000); // the language loads
        board = new Board();
        // The board field is replaced as well, so later assertions read only the balls drawn by
        // the new manager.
        GameManager.getInstance().setListener(board);
        return GameManager.getInstance();
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        // getDeclaredField finds only fields declared on the class itself, including private ones;
        // setAccessible lets the test read and write them.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void idle(long millis) {
        // Moves the looper clock forward by the given time and runs every task due within it; this
        // is how the timed draw is stepped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A pattern row of the database: a seeded one, or a new one for other codes. */
    private CardEntry pattern(GameType type, String codes) {
        DatabaseWrapper db = new DatabaseWrapper(new DatabaseOpenHelper(context));
        // A row with the same codes is reused if one exists, so seeded patterns keep their ids.
        QueryCursor cursor = db.query("BINGO_CARD_PATTERN", new String[]{"_id"}, "PATTERNS_CODES = ?",
                new String[]{codes}, null, null, null);
        long id;
        if (cursor.moveToNext()) {
            id = cursor.getLong("_id");
        } else {
            ContentValues row = new ContentValues();
            row.put("NAME", "test");
            row.put("PATTERNS_CODES", codes);
            row.put("BINGO_TYPE", type.name());
            // Only codes that are not seeded get a new row, named test, with the given game type.
            id = db.insert("BINGO_CARD_PATTERN", row);
        }
        cursor.close();
        // The entry carries both the codes and the row id, and the saved game is expected to
        // restore both.
        CardEntry entry = new CardEntry(codes);
        entry.setId(id);
        return entry;
    }

    /** Setup screens, then RootActivity opening the game activity. */
    private void newGame(GameType type, BoardType mode, int cards, CardEntry... patterns) {
        game.setBingoType(type);
        game.setGameMode(mode);
        game.setPatterns(new ArrayList<>(Arrays.asList(patterns)));
        // With zero cards the game is board only; otherwise a series is prepared before cards are
        // dealt from it.
        if (cards > 0) {
            game.prepareSeries();
            game.dealCards(cards);
        }
        game.setSaveListener(null);
        game.prepareForActivityChange();
    }

    private static int number(BaseCard card, int row, int col) {
        return card.getSquare(row, col).getNumber();
    }

    @Test
    public void hostCallsBallsAtTheChosenSpeed() {
        newGame(GameType.BINGO_75, BoardType.BINGO_BOARD, 0, pattern(GameType.BINGO_75, "16777215M"));
        game.setWaitTime(BingoSpeed.FAST.getDuration());

        game.togglePause(); // start: the opening call, then a ball one second after it
        idle(1000);
        assertEquals(1, board.balls.size());
        // The letter, a 200 ms pause and the number are spoken; the next ball waits 2500 ms more.
        idle(2650);
        assertEquals(1, board.balls.size());
        // The second ball has come 2750 ms after the first but not at 2650 ms, so each gap is
        // about 2700 ms; three more such gaps bring the count to 5.
        idle(100);
        assertEquals(2, board.balls.size());
        idle(3 * 2700);
        assertEquals(5, board.balls.size());

        game.togglePause(); // pause
        // No ball arrives during twenty seconds of pause.
        idle(20000);
        assertEquals(5, board.balls.size());
        // A ball drawn by hand while paused reaches the listener at once, without any idle.
        game.drawNextBall(); // a ball by hand
        assertEquals(6, board.balls.size());
        idle(500);
        game.togglePause(); // resume
        // Resuming repeats the start timing: one ball a second later, then one after a 2700 ms
        // gap, so two more balls make 8.
        idle(1000 + 2700);
        assertEquals(8, board.balls.size());

        // The listener saw exactly the manager's drawn balls, in the same order.
        assertEquals(game.getDrawnBalls(), board.balls);
        idle(300); // the last number is spoken after its letter
        List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        Set<Integer> numbers = new HashSet<>();
        for (BingoBall ball : board.balls) {
            // No number is drawn twice.
            assertTrue(numbers.add(ball.getNumber()));
            // Each band of 15 numbers maps to one letter: ball 47 gives (47-1)/15 = 3, the G of
            // BINGO.
            assertEquals("BINGO".charAt((ball.getNumber() - 1) / 15), ball.getLetter());
            // Both the number text and the letter prefix of every ball must have been spoken.
            assertTrue(spoken.contains(ball.getNumberText()));
            assertTrue(spoken.contains(ball.getLetterPrefix()));
        }

        game.restartGame(context);
        // A restart empties the board and puts all 75 balls back into the draw.
        assertTrue(game.isBoardEmpty());
        assertEquals(75, game.getTotalBalls());
    }

    @Test
    public void patternsAreSavedAndLoadedAndUnusedLettersAreNotDrawn() throws Exception {
        // A new database holds the patterns the game knows.
        QueryCursor seeded = new DatabaseWrapper(new DatabaseOpenHelper(context)).query("BINGO_CARD_PATTERN",
                new String[]{"PATTERNS_CODES"}, "BINGO_TYPE = ?", new String[]{"BINGO_90"}, null, null, "_id ASC");
        List<String> codes = new ArrayList<>();
        while (seeded.moveToNext()) {
            codes.add(seeded.getString("PATTERNS_CODES"));
        }
        seeded.close();
        // A new database seeds exactly these three 90-ball pattern codes, in id order.
        assertEquals(Arrays.asList("31,992,31744", "1023,32736,31775", "32767"), codes);

        // Column B only: bits 0-4 of the 75-ball mask.
        CardEntry columnB = pattern(GameType.BINGO_75, "31");
        newGame(GameType.BINGO_75, BoardType.BINGO_BOARD, 0, columnB);

        // newManager replaces board, so the balls checked below are only the ones the restored
        // manager draws.
        GameManager restored = newManager();
        // The setup from newGame, with no cards dealt and no balls drawn, is what loads back here,
        // including the pattern's row id and codes.
        restored.loadSavedGame(context);
        assertEquals(1, restored.getPatterns().size());
        CardEntry loaded = (CardEntry) restored.getPatterns().get(0);
        assertEquals(columnB.getId(), loaded.getId());
        assertEquals("31", loaded.getCodes());

        // A pattern that covers only column B limits the draw to B's 15 numbers instead of all 75.
        assertEquals(15, restored.getTotalBalls());
        // Balls are drawn by hand until the manager reports the board complete, which happens
        // after those 15 balls.
        while (!restored.isBoardComplete()) {
            restored.drawNextBall();
        }
        for (BingoBall ball : board.balls) {
            assertEquals('B', ball.getLetter());
        }
        assertEquals(15, board.balls.size());
    }

    @Test
    public void dealsCardsAndStrips() {
        game.setBingoType(GameType.BINGO_75);
        game.prepareSeries();
        // Strips are dealt from the prepared series, and each 75-ball strip holds three cards.
        game.dealStrips();
        for (List<BaseCard> cards : (List<List<BaseCard>>) game.getShuffledStrips()) {
            assertEquals(3, cards.size());
            Set<Integer> numbers = new HashSet<>();
            for (BaseCard card : cards) {
                // The centre square (2,2) stays EMPTY and is skipped in the number checks.
                assertEquals(CellState.EMPTY, card.getSquareState(2, 2));
                for (int row = 0; row < 5; row++) {
                    for (int col = 0; col < 5; col++) {
                        if (row == 2 && col == 2) continue;
                        int n = number(card, row, col);
                        // Column col holds col*15+1 to col*15+15; for example, column 3 holds 46
                        // to 60.
                        assertTrue(n > col * 15 && n <= col * 15 + 15);
                        // numbers covers the whole strip, so no number may repeat across its three
                        // cards.
                        assertTrue(numbers.add(n)); // no number twice in a game
                    }
                }
            }
        }
        // Dealing three cards after the strips leaves exactly three cards in play.
        game.dealCards(3);
        assertEquals(3, game.getCards().size());

        game.setBingoType(GameType.BINGO_90);
        game.prepareSeries();
        game.dealStrips();
        for (List<BaseCard> strip : (List<List<BaseCard>>) game.getShuffledStrips()) {
            assertEquals(6, strip.size());
            Set<Integer> numbers = new HashSet<>();
            for (BaseCard ticket : strip) {
                assertEquals(3, ticket.getRowCount());
                assertEquals(9, ticket.getColumnCount());
                for (int row = 0; row < 3; row++) {
                    int inRow = 0;
                    for (int col = 0; col < 9; col++) {
                        int n = number(ticket, row, col);
                        // A zero marks a blank cell on a 90-ball ticket.
                        if (n == 0) continue;
                        inRow++;
                        // Column 0 holds 1 to 9, a middle column holds col*10 to col*10+9 (column
                        // 4 holds 40 to 49), and column 8 holds 80 to 90.
                        assertTrue(n >= Math.max(1, col * 10) && n <= (col == 8 ? 90 : col * 10 + 9));
                        assertTrue(numbers.add(n));
                    }
                    // Every row holds exactly five numbers across its nine cells.
                    assertEquals(5, inRow);
                }
            }
            // Six tickets of 3 rows times 5 numbers give 90 numbers, covering 1 to 90 once each.
            assertEquals(90, numbers.size()); // a strip holds every number once
        }
    }

    @Test
    public void checksClaims() {
        newGame(GameType.BINGO_75, BoardType.BOARD_AND_CARDS, 1, pattern(GameType.BINGO_75, "31"));
        BaseCard card = (BaseCard) game.getCards().get(0);
        List<Integer> columnB = new ArrayList<>();
        for (int row = 0; row < 5; row++) {
            // The card's whole first column is marked, and its numbers are kept for the checks
            // below.
            card.mark(row, 0);
            columnB.add(number(card, row, 0));
        }

        // With nothing drawn yet, every marked number is wrong, so the card is INCORRECT_NUMBERS
        // and lists all five of them.
        List<BingoCard> results = game.checkPlayerCards(); // nothing drawn yet
        assertEquals(1, results.size());
        assertEquals(CardStatus.INCORRECT_NUMBERS, results.get(0).getStatus());
        assertEquals(new HashSet<>(columnB), new HashSet<>(results.get(0).getIncorrectNumbers()));

        // Drawing until the board is complete under this pattern draws every B number, so all the
        // marks become correct.
        while (!game.isBoardComplete()) {
            game.drawNextBall();
        }
        results = game.checkPlayerCards();
        assertEquals(1, results.size());
        assertEquals(CardStatus.BINGO_CORRECT, results.get(0).getStatus());
        // The winning pattern is reported by its code, 31.
        assertEquals(31, results.get(0).getPatternCode());
        assertEquals(new HashSet<>(columnB), new HashSet<>(results.get(0).getCorrectNumbers()));

        // 90-ball: a won line is taken out of play once, though another pattern holds it too.
        CardEntry anyLine = pattern(GameType.BINGO_90, "31,992,31744");
        CardEntry firstLine = pattern(GameType.BINGO_90, "31");
        newGame(GameType.BINGO_90, BoardType.BINGO_BOARD, 0, anyLine, firstLine);
        // Both patterns hold code 31, but only one entry is dropped: the any-line pattern, listed
        // first, goes and the first-line pattern stays; the listener receives a one-item list.
        game.removePattern(31);
        assertEquals(1, game.getPatterns().size());
        assertEquals(firstLine.getId(), ((CardEntry) game.getPatterns().get(0)).getId());
        assertEquals(1, board.patterns.get(0).length());
    }

    @Test
    public void aClaimedCardWithLeftOutCellsAndNoColourIsWrittenBack() throws Exception {
        // A player's flat 3x9 grid that lists only its numbers and sends no colour
        BaseCard sent = new BaseCard(new JSONObject("{\"id\":7,\"cardStatus\":0,\"cardSquares\":{\"grid\":["
                + "{\"number\":5,\"rowIndex\":0,\"columnIndex\":0,\"squareStatus\":1}]}}"));
        // A round trip through toJson and back: the mark and the number survive, cells the player
        // left out come back EMPTY, and a colour that was never sent stays null.
        BaseCard back = new BaseCard(sent.toJson());
        assertTrue(back.getSquare(0, 0).isMarked());
        assertEquals(5, number(back, 0, 0));
        // Cell (2,8) was never sent, yet it exists in the 3x9 grid and reads EMPTY.
        assertEquals(CellState.EMPTY, back.getSquareState(2, 8));
        assertEquals(null, back.getColor());
    }

    @Test
    public void savesAndResumesTheGame() throws Exception {
        CardEntry fullHouse = pattern(GameType.BINGO_75, "16777215M");
        newGame(GameType.BINGO_75, BoardType.BOARD_AND_CARDS, 2, fullHouse);
        BaseCard card = (BaseCard) game.getCards().get(1);
        // One cell on the second card is marked, so the save has to carry marks for each card.
        card.mark(0, 3);
        for (int i = 0; i < 4; i++) {
            game.drawNextBall();
        }
        game.saveGame(); // BingoCardView saves after each mark
        List<Integer> drawn = new ArrayList<>();
        for (BingoBall ball : (List<BingoBall>) game.getDrawnBalls()) {
            drawn.add(ball.getNumber());
        }
        String saved = PurchaseStore.getInstance().getString(GameSetting.GAME_SAVED);
        // The save string starts with the drawn numbers in draw order, separated by commas and
        // ended by a semicolon; draws 12, 47, 3 and 60 would give "12,47,3,60;".
        assertTrue(saved.startsWith(drawn.get(0) + "," + drawn.get(1) + "," + drawn.get(2) + "," + drawn.get(3) + ";"));

        GameManager restored = newManager();
        // The reflection reset really gives a new object, so the checks below read restored state
        // and not leftovers.
        assertFalse(restored == game);
        restored.loadSavedGame(context);
        assertEquals(GameType.BINGO_75, restored.getBingoType());
        assertEquals(BoardType.BOARD_AND_CARDS, restored.getGameMode());
        assertEquals(fullHouse.getId(), ((CardEntry) restored.getPatterns().get(0)).getId());
        List<Integer> restoredNumbers = new ArrayList<>();
        for (BingoBall ball : (List<BingoBall>) restored.getDrawnBalls()) {
            restoredNumbers.add(ball.getNumber());
        }
        // The drawn balls come back in the same order.
        assertEquals(drawn, restoredNumbers);
        assertEquals(2, restored.getCards().size());
        BaseCard back = (BaseCard) restored.getCards().get(1);
        assertEquals(card.getId(), back.getId());
        // The same id and the same corner number show that the saved card itself was restored, not
        // a new deal.
        assertEquals(number(card, 4, 4), number(back, 4, 4));
        assertTrue(back.getSquare(0, 3).isMarked());
        // The host's checking board shows the drawn numbers again.
        int first = drawn.get(0);
        // The checker lays numbers out 15 to a row: ball 47 sits at row (47-1)/15 = 3, column
        // (47-1)%15 = 1.
        BingoSquare cell = restored.getChecker().getCell((first - 1) / 15, (first - 1) % 15);
        assertTrue(cell.isMarked());
    }
}
