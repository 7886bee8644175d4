/*
 * Drives the host board's casting against a FlingReceiver that plays the part of the TV. setUp
 * resets the shared managers and the media router, prepares a 75-ball board-only game with one
 * pattern, starts the receiver under the name "Living room" and opens BingoBoardActivity. Tests
 * pick that route either directly through MediaRouter or through the cast button's dialogs, then
 * read the game state and commands the receiver got. tearDown destroys the board before stopping
 * the receiver.
 */
package com.dranorex.bingosetcore.hostside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.AdsManager;
import app.card.CardEntry;
import bingo.manager.BingoTheme;
import bingo.manager.GameManager;
import bingo.model.GameType;
import dalrovel.BoardType;
import db.FontProvider;
import db.PurchaseStore;
import fling.FlingReceiver;
import settings.GameSetting;
import sound.SoundManager;

/** The host board casts itself to a TV running the fling receiver app. */
@RunWith(RobolectricTestRunner.class)
public class BoardCastTest {
    private Context context;
    private FlingReceiver tv;
    private ActivityController<BingoBoardActivity> board;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        PurchaseStore.init(context);
        PurchaseStore.getInstance().remove(GameSetting.GAME_SAVED); // a new game, not the last test's
        SoundManager.init(context);
        FontProvider.init(context);
        BingoTheme.initInstance(Robolectric.buildActivity(Activity.class).get());
        // GameManager's singleton is cleared before init, so the game configured below is a fresh
        // one rather than a previous test's.
        Field instance = GameManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GameManager.init(context);
        AdsManager.init(context);
        AdsManager.getInstance().initialize(context);
        // The app's router outlives a test, while Robolectric resets the platform router under it
        Field router = MediaRouter.class.getDeclaredField("sGlobal");
        router.setAccessible(true);
        router.set(null, null);

        // A 75-ball board-only game, as the setup screens leave it
        GameManager game = GameManager.getInstance();
        // These pattern codes are what the TV later echoes:
        // castButtonShowsAndSelectingTheTvSendsTheGame expects them back under patternItems.
        CardEntry fullHouse = new CardEntry("16777215M");
        fullHouse.setId(1);
        List<CardEntry> patterns = new ArrayList<>();
        patterns.add(fullHouse);
        game.setBingoType(GameType.BINGO_75);
        game.setGameMode(BoardType.BINGO_BOARD);
        game.setPatterns(patterns);
        game.prepareForActivityChange();

        // The name given here is the one selectTv looks for among the router's routes.
        tv = FlingReceiver.start("com.dranorex.bingoset.fling", "Living room");
        board = Robolectric.buildActivity(BingoBoardActivity.class).setup();
        idle();
    }

    @After
    public void tearDown() {
        board.pause().stop().destroy();
        tv.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first MediaRouteButton under the view; it returns null when the
     * tree has none.
     */
    private static MediaRouteButton findButton(View view) {
        if (view instanceof MediaRouteButton) {
            return (MediaRouteButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MediaRouteButton found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What choosing the TV in the cast button's dialog does. */
    private void selectTv() {
        // Every route named "Living room" is selected, so the test depends on no other route
        // carrying that name. The idle afterwards runs what the selection posted before the game
        // state is read.
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(context).getRoutes()) {
            if (route.getName().equals("Living room")) {
                route.select();
            }
        }
        idle();
    }

    /** Taps the board's cast button and, in the dialog it opens, the given button or route. */
    private MediaRouteButton tapCastButton(String dialog, int buttonId) {
        MediaRouteButton button = findButton(board.get().getWindow().getDecorView());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the chooser lists the routes after a delay
        // The dialog fragment is found by the support library's tag: "Chooser" gives the route
        // chooser, and "Controller" gives the dialog shown while connected.
        View view = ((DialogFragment) board.get().getSupportFragmentManager()
                .findFragmentByTag("android.support.v7.mediarouter:MediaRoute" + dialog + "DialogFragment")).getDialog().findViewById(buttonId);
        // A ListView here is the chooser's route list. Its first item is clicked, so the TV must
        // be listed first.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        } else {
            // Otherwise the id names a dialog button, such as the positive button used to stop
            // casting.
            view.performClick();
        }
        idle();
        // The cast button is returned so the caller can read its drawable state after the dialog
        // has acted.
        return button;
    }

    private static boolean looksConnected(MediaRouteButton button) {
        // The button counts as connected when its drawable state includes state_checked.
        return Arrays.stream(button.getDrawableState()).anyMatch(state -> state == android.R.attr.state_checked);
    }

    @Test
    public void castButtonLooksConnectedWhileCasting() {
        // Before any route is chosen the button must not look connected, so the later true result
        // can only come from the connection.
        assertFalse(looksConnected(findButton(board.get().getWindow().getDecorView())));
        MediaRouteButton button = tapCastButton("Chooser", androidx.mediarouter.R.id.mr_chooser_list);
        assertNotNull(tv.getGameState());
        assertTrue(looksConnected(button));
    }

    @Test
    public void stopCastingEndsTheSessionOnTheTv() throws Exception {
        tapCastButton("Chooser", androidx.mediarouter.R.id.mr_chooser_list);
        // The receiver's private sessionId is read by reflection. It is set while a session is
        // open and null once the board stops casting.
        Field session = FlingReceiver.class.getDeclaredField("sessionId");
        session.setAccessible(true);
        assertNotNull(session.get(tv));
        tapCastButton("Controller", android.R.id.button1); // Stop casting
        assertNull(session.get(tv));
    }

    @Test
    public void castButtonShowsAndSelectingTheTvSendsTheGame() throws Exception {
        assertEquals(View.VISIBLE, findButton(board.get().getWindow().getDecorView()).getVisibility());
        assertNull(tv.getGameState());

        selectTv();

        PurchaseStore store = PurchaseStore.getInstance();
        JSONObject game = tv.getGameState();
        assertNotNull(game);
        // Each field is checked against what setUp or the store holds: the one pattern's codes, 75
        // for the game type, no balls drawn yet, five hostCard entries, and language, sound and
        // ads taken from the stored settings.
        assertEquals("16777215M", game.getJSONArray("patternItems").getJSONObject(0).getString("codes"));
        assertEquals(75, game.getInt("bingoType"));
        assertEquals(0, game.getJSONArray("lastBingoBalls").length());
        assertEquals(5, game.getJSONArray("hostCard").length());
        assertEquals(store.getString(GameSetting.LANGUAGE), game.getString("language"));
        // muted is the inverse of the in-game sound setting.
        assertEquals(!store.getBoolean(GameSetting.SOUND_ENABLED_INGAME), game.getBoolean("muted"));
        assertEquals(store.getBoolean(GameSetting.ADS_WERE_REMOVED), game.getBoolean("adsRemoved"));
        // Only the length of the session id is checked, not its value.
        assertEquals(9, game.getString("gameSession").length());
    }

    @Test
    public void playReachesTheTvUntilTheRouteIsUnselected() throws Exception {
        selectTv();
        GameManager game = GameManager.getInstance();
        // The session id from the first game state is kept so that every later command can be
        // compared with it.
        String session = tv.getGameState().getString("gameSession");

        game.drawNextBall(); // a ball drawn by hand
        game.setSoundEnabled(false);
        game.setMarkersVisibility(View.INVISIBLE);
        game.restartGame(context);
        idle();

        // Four calls give five commands, in order. The draw sends presentBall, muting sends muted,
        // hiding the markers sends setMarkedNumbersVisibility, and restartGame sends two:
        // restartGame, then updatePatterns with the one pattern.
        List<JSONObject> commands = tv.getCommands();
        assertEquals(5, commands.size());
        assertTrue(commands.get(0).getJSONObject("presentBall").getInt("number") > 0);
        assertTrue(commands.get(1).getBoolean("muted"));
        assertEquals(View.INVISIBLE, commands.get(2).getInt("setMarkedNumbersVisibility"));
        assertTrue(commands.get(3).getBoolean("restartGame"));
        assertEquals(1, commands.get(4).getJSONArray("updatePatterns").length());
        for (JSONObject command : commands) {
            assertEquals(session, command.getString("gameSession"));
        }

        // Once the route is unselected, a further draw must add nothing, so the count stays at
        // five.
        MediaRouter.getInstance(context).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
        idle();
        game.drawNextBall();
        idle();
        assertEquals(5, tv.getCommands().size());
    }
}
