/*
 * Runs the central side of a request and response exchange over one GATT characteristic. The
 * constructor checks the adapter and, if Bluetooth is on, calls loadGattCallback. That method
 * creates both callbacks, so it must run before startScan; a scan asked for while Bluetooth is off
 * is kept in scanPending and started by the next loadGattCallback. A scan result stops the scan
 * and connects, the connection leads to service discovery and subscription, notifications feed
 * receive, and sendResponse drives writes one at a time from onCharacteristicWrite. Results from
 * GATT callbacks reach the listener through the main-thread handler, while gatt, packets,
 * packetIndex and buffer are shared by all these paths.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

/**
 * The host's BLE central. It scans for a player advertising BleUtils.SERVICE_UUID, connects,
 * subscribes to the characteristic and collects the notified packets until "EOM"; the answer goes
 * back as characteristic writes of 20 bytes followed by "EOM", the framing BlePeripheral reads.
 */
public class BleManager {
    /**
     * Payload bytes per write; sendResponse cuts the message at this size.
     */
    private static final int MAX_PACKET_SIZE = 20;
    private static final String EOM = "EOM";
    /**
     * Milliseconds a scan may run before scanTimeout gives up.
     */
    private static final long SCAN_PERIOD = 10000;

    private final Context context;
    private final BleListener listener;
    private final Handler handler;
    private BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private BluetoothGattCallback gattCallback;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Outgoing packets, the last one being EOM; null when nothing is left to send, which also ends
     * the write chain.
     */
    private byte[][] packets;
    /**
     * Index in packets of the next packet to write.
     */
    private int packetIndex;
    /**
     * True from startScan until stopScan or onScanFailed; it guards scanner.stopScan and makes
     * late scan results be ignored.
     */
    private boolean scanning;
    // A scan asked for while Bluetooth was off starts once loadGattCallback runs
    private boolean scanPending;

    /**
     * Posted by startScan and removed by stopScan, so it fires only if no device was found within
     * SCAN_PERIOD.
     */
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            Log.d("BS_Bluetooth", "BLE - Ningún jugador encontrado.");
            stopScan();
            listener.onBleUnavailable();
        }
    };

    public BleManager(Context context, BleListener listener) {
        this.context = context;
        this.listener = listener;
        // Main-thread handler for the timeout and for moving GATT callback results onto the main
        // thread.
        handler = new Handler(Looper.getMainLooper());

        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            adapter = manager.getAdapter();
        }
        if (adapter == null) {
            // Posted, so the caller has stored this manager before it is told to drop it
            handler.post(listener::onBleClosed);
            return;
        }
        // The listener is told synchronously here, and onBleSupported from loadGattCallback also
        // arrives before this constructor returns.
        if (!adapter.isEnabled()) {
            listener.onBluetoothDisabled();
            return;
        }
        loadGattCallback();
    }

    /**
     * Called once Bluetooth is on: prepares the scan and GATT callbacks, reports BLE as usable and
     * resumes a scan that was waiting for Bluetooth.
     */
    public void loadGattCallback() {
        // The callbacks are created only once, so later calls keep the instances that a running
        // scan or connection uses.
        if (gattCallback == null) {
            scanCallback = createScanCallback();
            gattCallback = createGattCallback();
        }
        listener.onBleSupported();

        if (scanPending) {
            scanPending = false;
            startScan(true);
        }
    }

    /** Scans for a player for ten seconds; false stops the scan. */
    public void startScan(boolean enable) {
        if (!enable) {
            stopScan();
            return;
        }
        // The request is kept and replayed by loadGattCallback once Bluetooth is on.
        if (!adapter.isEnabled()) {
            scanPending = true;
            listener.onBluetoothDisabled();
            return;
        }
        // getBluetoothLeScanner returns null while Bluetooth is off, so it is fetched again for
        // each scan.
        scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            listener.onBleUnavailable();
            return;
        }
        // Drops any previous connection, any unsent packets and any half-received message, so the
        // new player starts from nothing.
        close();
        buffer.reset();

        // Only advertisers of SERVICE_UUID are reported to scanCallback.
        ScanFilter filter = new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(BleUtils.SERVICE_UUID))
                .build();
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        scanner.startScan(Collections.singletonList(filter), settings, scanCallback);
        scanning = true;
        handler.postDelayed(scanTimeout, SCAN_PERIOD);
    }

    public void stopScan() {
        handler.removeCallbacks(scanTimeout);
        if (scanning) {
            scanning = false;
            // Uses the scanner and scanCallback from the last startScan; a second call only
            // removes the timeout.
            scanner.stopScan(scanCallback);
        }
    }

    /**
     * packets is cleared so that a write report still arriving sends nothing more. The receive
     * buffer is left as is, and startScan resets it.
     */
    public void close() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        packets = null;
    }

    /** Writes the message to the connected player, 20 bytes at a time, then "EOM". */
    public void sendResponse(String message) {
        // A 45-byte message gives count (45 + 19) / 20 = 3, that is bytes 0 to 19, 20 to 39 and 40
        // to 44, then EOM as the fourth packet. An empty message sends only EOM.
        byte[] payload = message.getBytes(StandardCharsets.UTF_8);
        int count = (payload.length + MAX_PACKET_SIZE - 1) / MAX_PACKET_SIZE;

        byte[][] split = new byte[count + 1][];
        for (int i = 0; i < count; i++) {
            split[i] = Arrays.copyOfRange(payload, i * MAX_PACKET_SIZE, Math.min(payload.length, (i + 1) * MAX_PACKET_SIZE));
        }
        split[count] = EOM.getBytes(StandardCharsets.UTF_8);

        // Replaces any send still in progress, whose remaining packets are dropped.
        packets = split;
        packetIndex = 0;
        // Only the first write starts here; each later one starts from onCharacteristicWrite.
        sendNextPacket();
    }

    // The next packet goes out when the previous write is reported, whatever its status
    private void sendNextPacket() {
        // Nothing left to send, or the link is gone, so the chain stops.
        if (packets == null || gatt == null) {
            return;
        }
        byte[] packet = packets[packetIndex++];
        // Cleared once the last packet, EOM, is taken, so the report of that write ends the chain.
        if (packetIndex == packets.length) {
            packets = null;
        }
        // characteristic is set by onServicesDiscovered, so writes need discovery to have
        // finished.
        characteristic.setValue(packet);
        gatt.writeCharacteristic(characteristic);
    }

    private void receive(byte[] value) {
        if (value == null) {
            return;
        }
        // Only a packet whose whole content is EOM ends the message; every other packet is
        // appended as payload.
        if (EOM.equals(new String(value, StandardCharsets.UTF_8))) {
            // The bytes are joined before decoding, so a UTF-8 character split across two packets
            // still decodes whole.
            final String message = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            buffer.reset();
            // Delivered on the main thread; message is final so the lambda can capture it.
            handler.post(() -> listener.onDataReceived(message));
        } else {
            buffer.write(value, 0, value.length);
        }
    }

    private ScanCallback createScanCallback() {
        return new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Results that arrive after stopScan are ignored, so only the first device found
                // is connected.
                if (!scanning) {
                    return;
                }
                BluetoothDevice device = result.getDevice();
                stopScan();
                listener.onLeDeviceDetected(device);
                // autoConnect false asks for a direct connection now; its outcome arrives in
                // gattCallback.
                gatt = device.connectGatt(context, false, gattCallback);
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.e("BS_Bluetooth", "BLE scan failed: " + errorCode);
                // The scan has already ended, so the flag and timeout are cleared without calling
                // stopScan.
                scanning = false;
                handler.removeCallbacks(scanTimeout);
                listener.onBleUnavailable();
            }
        };
    }

    private BluetoothGattCallback createGattCallback() {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                Log.i("BleManager", "onConnectionStateChange " + BleUtils.gattStatusName(status) + " " + BleUtils.connectionStateName(newState));

                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Services must be discovered before the characteristic can be looked up.
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // A disconnect from either side releases the GATT object on the main thread
                    // before the listener hears of it.
                    handler.post(() -> {
                        close();
                        listener.onBleStopped();
                    });
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                BluetoothGattService service = g.getService(BleUtils.SERVICE_UUID);
                // The connected device lacks the service, so the link is closed and reported as
                // unavailable.
                if (service == null) {
                    handler.post(() -> {
                        close();
                        listener.onBleUnavailable();
                    });
                    return;
                }
                // Kept for sendNextPacket, which writes through this same characteristic.
                characteristic = service.getCharacteristic(BleUtils.CHARACTERISTIC_UUID);
                // This only turns on local delivery; the device learns of the subscription from
                // the descriptor write below.
                g.setCharacteristicNotification(characteristic, true);

                // Subscribing is what makes the player start notifying its cards
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUtils.DESCRIPTOR_UUID);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(descriptor);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                // Form used by older Android versions, where the value is read from the
                // characteristic.
                receive(c.getValue());
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
                // Form used by newer Android versions, which pass the value directly.
                receive(value);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                sendNextPacket();
            }
        };
    }
}
