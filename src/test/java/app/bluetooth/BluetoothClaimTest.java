/*
 * Plays a bingo claim from end to end under Robolectric. setUp builds one 75-ball game with a
 * single card whose first column is marked, then starts the host's board and the player's screen.
 * Each test presses BINGO on one side or both and picks the link through the dialog buttons. The
 * tests stand in for the radio: threads copy bytes between classic sockets, and BLE callbacks are
 * called directly with the packets the other side produced. Results are read from the card's
 * column, whose cells blink between a result state and UNMARKED, and from the game's claimed flag.
 */
package app.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.media.MediaRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGattServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.AdsManager;
import app.bluetooth2.BleUtils;
import app.bluetooth2.BlePeripheral;
import app.bluetooth2.BluetoothClient;
import app.bluetooth2.BluetoothServerHandler;
import app.card.BaseCard;
import app.card.CardEntry;
import app.resources.ids.ViewIds;
import bingo.manager.BingoTheme;
import bingo.manager.GameManager;
import bingo.model.CellState;
import bingo.model.GameType;
import com.dranorex.bingosetcore.hostside.BingoBoardActivity;
import com.dranorex.bingosetcore.playerside.BingoPlayerActivity;
import dalrovel.BoardType;
import db.FontProvider;
import db.PurchaseStore;
import resources.R;
import settings.GameSetting;
import sound.SoundManager;

/**
 * A player claims bingo with the BINGO button and the host checks the cards. The shadows stand in
 * for the radios; the test carries what one device sends to the other. Both screens run in one
 * process here and share the GameManager: its draw is the host's, its cards are the player's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothClaimTest.NotifyingGattServer.class)
public class BluetoothClaimTest {

    /**
     * Robolectric's GATT server shadow has no notifications: a notification goes out at once, or is
     * refused while the radio is busy. The status of each answer is kept.
     */
    @Implements(BluetoothGattServer.class)
    public static class NotifyingGattServer extends ShadowBluetoothGattServer {
        /**
         * busy counts the notifications still to refuse; sent counts those that went out.
         */
        int busy, sent;
        final List<Integer> statuses = new ArrayList<>();

        @Implementation
        protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic,
                                                      boolean confirm) {
            // The decrement happens after the comparison. With busy at 1, the first call is
            // refused and busy drops to 0, so the next call is sent. Below zero, busy keeps
            // falling but never becomes positive again.
            if (busy-- > 0) {
                return false;
            }
            sent++;
            return true;
        }

        @Implementation
        protected boolean sendResponse(BluetoothDevice device, int requestId, int status, int offset, byte[] value) {
            // Records the status of every read or write answer, then passes the answer to the
            // stock shadow, which keeps the response bytes.
            statuses.add(status);
            return super.sendResponse(device, requestId, status, offset, value);
        }
    }

    private GameManager game;
    private BaseCard card;
    private BluetoothAdapter adapter;
    private BingoBoardActivity host;
    private BingoPlayerActivity player;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PurchaseStore.init(context);
        // Removed so that GAME_SAVED reads its default again, as on a first start.
        PurchaseStore.getInstance().remove(GameSetting.GAME_SAVED);
        // Needs PurchaseStore set up above, because it reads the stored language.
        SoundManager.init(context);
        FontProvider.init(context);
        BingoTheme.initInstance(Robolectric.buildActivity(Activity.class).get());
        // GameManager is a singleton; clearing its static field makes init build a fresh one for
        // each test.
        field(GameManager.class, "instance").set(null, null);
        GameManager.init(context);
        AdsManager.init(context);
        AdsManager.getInstance().initialize(context);
        field(MediaRouter.class, "sGlobal").set(null, null); // the board's cast router, from another test

        // A 75-ball game won with column B; the player has one card with its column B marked
        game = GameManager.getInstance();
        CardEntry columnB = new CardEntry("31");
        columnB.setId(1);
        List<CardEntry> patterns = new ArrayList<>();
        patterns.add(columnB);
        game.setBingoType(GameType.BINGO_75);
        game.setGameMode(BoardType.BINGO_BOARD);
        game.setPatterns(patterns);
        game.prepareSeries();
        // Only one card is dealt, so getCards holds exactly the card the player plays.
        game.dealCards(1);
        game.prepareForActivityChange();
        card = (BaseCard) game.getCards().get(0);
        for (int row = 0; row < 5; row++) {
            // Marks rows 0 to 4 of column 0, which is the whole first column of a five-row card.
            card.mark(row, 0);
        }

        // Both phones have Bluetooth, switched on and allowed
        shadowOf((Application) context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        PackageManager pm = context.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        // Classic Bluetooth only here; the BLE tests switch these features themselves.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "RequestEnable";
        // Gives the enable request an activity to resolve to.
        shadowOf(pm).addResolveInfoForIntent(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), settings);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);

        host = Robolectric.buildActivity(BingoBoardActivity.class).setup().get();
        player = Robolectric.buildActivity(BingoPlayerActivity.class).setup().get();
        // Drains the work both activities posted while starting.
        idle();
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        // Walks up the class chain, because getDeclaredField only sees one class and many of the
        // named fields are declared in a superclass.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    private static Object get(Object owner, String name) throws Exception {
        // Looks the field up on the object's runtime class, so chained calls follow whatever types
        // the fields actually hold.
        return field(owner.getClass(), name).get(owner);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment topDialog(FragmentActivity activity) {
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        // Takes the fragment added last as the dialog on top. Needs at least one fragment, since
        // an empty list makes the index -1.
        return shown.get(shown.size() - 1);
    }

    private static void click(FragmentActivity activity, int buttonId) {
        // Finds the button by id inside that dialog's view, then drains the looper so the effects
        // of the click take place.
        topDialog(activity).getView().findViewById(buttonId).performClick();
        idle();
    }

    /** Copies what one socket sends into the other one, as the radio link would. */
    private static void carry(final InputStream from, final OutputStream to) {
        Thread air = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                // A read returning -1, or 0, ends the copy. Each chunk is flushed at once so the
                // reader sees it without waiting.
                for (int n; (n = from.read(buffer)) > 0; ) {
                    to.write(buffer, 0, n);
                    to.flush();
                }
            } catch (Exception e) {
                // the link closed
            }
        });
        // A daemon thread, so a copier blocked in read does not keep the test JVM alive.
        air.setDaemon(true);
        air.start();
    }

    private void drawAllBalls() {
        // Draws until the board is full, idling after each draw so its posted work runs. Once
        // every ball is out, every marked number has been called.
        while (!game.isBoardComplete()) {
            game.drawNextBall();
            idle();
        }
    }

    private BluetoothClient playerClient() throws Exception {
        // Follows bingoFragment, btController and btManager on the player screen; the cast takes
        // the manager to be the client.
        return (BluetoothClient) get(get(get(player, "bingoFragment"), "btController"), "btManager");
    }

    /** The host checks cards over classic Bluetooth; the player claims and finds it. */
    private void claimOverClassic() throws Exception {
        Object board = get(host, "boardFragment");
        ((View) get(board, "bingoButton")).performClick();
        idle();
        click(host, ViewIds.secondButton); // check the players' cards
        click(host, ViewIds.leftButton);   // classic Bluetooth
        // The host renames the adapter when it starts hosting; this assert shows that the server
        // has started.
        assertEquals("BINGOSET_SERVER", adapter.getName());
        // The listening socket inside the accept thread; the shadow connects the host end of the
        // link to it.
        BluetoothServerSocket server = (BluetoothServerSocket) get(get(get(get(board, "cardChecker"),
                "btManager"), "acceptThread"), "serverSocket");

        ((View) get(get(player, "bingoFragment"), "bingoButton")).performClick();
        idle();
        click(player, ViewIds.leftButton);
        // The player searches by discovery. The broadcasts below give it a device named like the
        // host's adapter, then end the search.
        assertTrue(adapter.isDiscovering());

        BluetoothDevice hostDevice = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(hostDevice).setName(adapter.getName());
        player.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, hostDevice));
        player.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

        // The link carries from the moment the player's socket exists: its first write waits for a reader
        final BluetoothSocket hostSide = shadowOf(server).deviceConnected(ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB"));
        // Polls until the player's connect thread has made its socket, then starts one copier in
        // each direction. An exception anywhere along the field chain means the socket is not
        // there yet.
        Thread link = new Thread(() -> {
            // Spins without sleeping until the socket appears.
            for (BluetoothSocket playerSide = null; playerSide == null; ) {
                try {
                    playerSide = (BluetoothSocket) get(get(get(playerClient(), "connectThread"), "btConnection"), "socket");
                } catch (Exception e) {
                    // not connecting yet
                }
                if (playerSide != null) {
                    carry(shadowOf(playerSide).getOutputStreamSink(), shadowOf(hostSide).getInputStreamFeeder());
                    carry(shadowOf(hostSide).getOutputStreamSink(), shadowOf(playerSide).getInputStreamFeeder());
                }
            }
        });
        link.setDaemon(true);
        link.start();
        idle();

        // The player hangs up once the host's answer is in
        for (int i = 0; i < 200 && playerClient().getState() != app.bluetooth2.BluetoothController.State.CLIENT_DISCONNECTED; i++) {
            // Up to 200 rounds of 20 ms, about four seconds in all, idling the main looper each
            // round so the player's handlers run.
            Thread.sleep(20);
            idle();
        }
        assertEquals(app.bluetooth2.BluetoothController.State.CLIENT_DISCONNECTED, playerClient().getState());
    }

    private CellState columnB() {
        // Returns the status of the first column, asserting that all five of its cells share it.
        CellState state = card.getSquare(0, 0).getStatus();
        for (int row = 1; row < 5; row++) {
            assertEquals(state, card.getSquare(row, 0).getStatus());
        }
        return state;
    }

    @Test
    public void falseClaimOverClassicBluetoothBlinksTheWrongNumbers() throws Exception {
        claimOverClassic(); // nothing drawn yet

        // With no ball drawn, the marked numbers are wrong. The column shows INCORRECT, blinks to
        // UNMARKED after a second, and is back to INCORRECT 300 ms later.
        assertEquals(CellState.INCORRECT, columnB());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(CellState.UNMARKED, columnB());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(CellState.INCORRECT, columnB());
        // A false claim leaves the game unclaimed.
        assertFalse(game.isBingoClaimed());
    }

    @Test
    public void correctClaimOverClassicBluetoothBlinksTheBingo() throws Exception {
        // Drawing every ball first means all the column's numbers have been called, so the claim
        // is right.
        drawAllBalls();
        claimOverClassic();

        // A right claim blinks between MARKED and UNMARKED and leaves the game claimed.
        assertEquals(CellState.MARKED, columnB());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(CellState.UNMARKED, columnB());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(CellState.MARKED, columnB());
        assertTrue(game.isBingoClaimed());
    }

    @Test
    public void hostStartingItsClassicServerAgainKeepsListening() throws Exception {
        Object board = get(host, "boardFragment");
        ((View) get(board, "bingoButton")).performClick();
        idle();
        click(host, ViewIds.secondButton);
        click(host, ViewIds.leftButton); // classic Bluetooth
        BluetoothServerHandler server = (BluetoothServerHandler) get(get(board, "cardChecker"), "btManager");
        // A second start, before any player has joined, must leave the accept thread running and
        // the adapter name set.
        server.startServer(); // again, before any player has joined
        idle();
        assertTrue(((Thread) get(server, "acceptThread")).isAlive());
        assertEquals("BINGOSET_SERVER", adapter.getName());
    }

    @Test
    public void cardsAdvertisedOverBleAreCheckedByTheHost() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Turns classic Bluetooth off and BLE on, so both sides take the BLE path, with
        // advertising supported for the player.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, false);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        drawAllBalls();

        Object board = get(host, "boardFragment");
        ((View) get(board, "bingoButton")).performClick();
        idle();
        click(host, ViewIds.secondButton);
        click(host, ViewIds.rightButton); // BLE: the host scans
        ((View) get(get(player, "bingoFragment"), "bingoButton")).performClick();
        idle();
        click(player, ViewIds.rightButton); // BLE: the player advertises its cards

        // The player's GATT server, where its card data sits behind a characteristic.
        BluetoothGattServer playerServer = (BluetoothGattServer) get(BlePeripheral.getInstance(), "gattServer");
        final BluetoothGattServerCallback toPlayer = shadowOf(playerServer).getGattServerCallback();
        final BluetoothDevice hostDevice = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // Hands the host's scan callback one result, as if the scan had found the player.
        shadowOf(scanner).getScanCallbacks().iterator().next().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB"), null, -50, 0));
        idle();

        // The host connects, finds the service and subscribes; the player then notifies its cards
        BluetoothGatt gatt = (BluetoothGatt) get(get(get(board, "cardChecker"), "bleManager"), "gatt");
        final BluetoothGattCallback toHost = shadowOf(gatt).getGattCallback();
        // Lets the host's GATT find the player's service when it discovers services.
        shadowOf(gatt).addDiscoverableService(playerServer.getService(BleUtils.SERVICE_UUID));
        toHost.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        BluetoothGattCharacteristic cards = playerServer.getService(BleUtils.SERVICE_UUID).getCharacteristic(BleUtils.CHARACTERISTIC_UUID);
        // A long read comes in parts: the second one goes on from byte 22
        toPlayer.onCharacteristicReadRequest(hostDevice, 3, 0, cards);
        toPlayer.onCharacteristicReadRequest(hostDevice, 4, 22, cards);
        NotifyingGattServer radio = Shadow.extract(playerServer);
        byte[] whole = radio.getResponses().get(0);
        // The second answer must equal the first from byte 22 onward, which shows the read offset
        // is honoured.
        assertArrayEquals(Arrays.copyOfRange(whole, 22, whole.length), radio.getResponses().get(1));
        radio.busy = 1; // the first notification finds the radio busy and goes out a moment later
        // Writes the descriptor's value, which turns on notifications and starts the player
        // sending its cards.
        toPlayer.onDescriptorWriteRequest(hostDevice, 1, cards.getDescriptor(BleUtils.DESCRIPTOR_UUID), false, true, 0,
                cards.getDescriptor(BleUtils.DESCRIPTOR_UUID).getValue());
        idle();
        // One notification has gone out after the busy refusal, so the retry went through.
        assertEquals(1, radio.sent);
        StringBuilder sent = new StringBuilder();
        // Each round reads the packet now in the characteristic, passes it to the host and reports
        // it as sent, which makes the player set the next one. An EOM packet ends the message.
        for (String packet = ""; !packet.equals("EOM"); ) {
            byte[] value = cards.getValue().clone();
            packet = new String(value, "UTF-8");
            assertTrue(value.length <= 20);
            sent.append(packet);
            toHost.onCharacteristicChanged(gatt, cards, value);
            toPlayer.onNotificationSent(hostDevice, BluetoothGatt.GATT_SUCCESS);
        }
        // The joined packets form JSON text that begins with the osName and selectedVpcs fields.
        assertTrue(sent.toString().startsWith("{\"osName\":\"android\",\"selectedVpcs\":[{"));

        // The host's answer, written packet by packet, reaches the player
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Each write the host makes is handed to the player's server as a write request,
                // then confirmed back to the host, so a multi-packet answer goes across one packet
                // at a time.
                toPlayer.onCharacteristicWriteRequest(hostDevice, 2, c, false, true, 0, c.getValue().clone());
                toHost.onCharacteristicWrite(g, c, status);
            }
        });
        idle();

        // The answer has arrived: the game is claimed, and the column shows MARKED, then UNMARKED
        // a second later.
        assertTrue(game.isBingoClaimed());
        assertEquals(CellState.MARKED, columnB());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(CellState.UNMARKED, columnB());
        for (int status : radio.statuses) {
            assertEquals(BluetoothGatt.GATT_SUCCESS, status); // every packet of the answer is accepted
        }
    }

    @Test
    public void backWhileWaitingForTheHostOverBleKeepsTheWait() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        ((View) get(get(player, "bingoFragment"), "bingoButton")).performClick();
        idle();
        click(player, ViewIds.rightButton); // BLE: the player advertises and waits
        DialogFragment waiting = (DialogFragment) topDialog(player);
        // A full Back press, down then up, must not dismiss the waiting dialog.
        waiting.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waiting.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(waiting.getDialog().isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // no host connects
        // After ten seconds with no host, the waiting dialog is gone and the choice of Bluetooth
        // is offered again, with its BLE button visible.
        assertFalse(waiting.isAdded());
        assertEquals(View.VISIBLE, topDialog(player).getView().findViewById(ViewIds.rightButton).getVisibility());
    }

    @Test
    public void noServerOrAFailedConnectionOffersRetry() throws Exception {
        ((View) get(get(player, "bingoFragment"), "bingoButton")).performClick();
        idle();
        click(player, ViewIds.leftButton);
        adapter.cancelDiscovery(); // the scan ends and nobody hosts
        player.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();

        // The dialog's negative button is read by field name, and it must carry the retry label.
        View retry = (View) get(topDialog(player), "negativeButton");
        assertEquals(player.getString(R.string.btn_retry), ((TextView) retry).getText().toString());
        retry.performClick();
        idle();
        click(player, ViewIds.leftButton); // retry asks again which Bluetooth to use

        BluetoothDevice hostDevice = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(hostDevice).setName("BINGOSET_SERVER");
        player.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, hostDevice));
        shadowOf(adapter).setEnabled(false); // the link can't be made
        player.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();

        // A failed connection offers retry again, the same as finding no server.
        retry = (View) get(topDialog(player), "negativeButton");
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(player.getString(R.string.btn_retry), ((TextView) retry).getText().toString());
    }
}
