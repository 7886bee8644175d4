/*
 * A singleton BLE GATT peripheral that exchanges text messages with one central through a single
 * characteristic. initialize checks BLE support, the adapter and its enabled state, then fetches
 * an advertiser, reporting each outcome to the PeripheralListener. startAdvertising opens a GATT
 * server with the service, starts connectable advertising and arms a ten-second timer. Writes from
 * the central are appended to buffer until an "EOM" write, which delivers the whole message. When
 * the central writes the descriptor, the payload stored by setPayload is split into notifications,
 * and each onNotificationSent sends the next one, so setPayload must run before the central
 * subscribes.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.Arrays;

public class BlePeripheral {

    /**
     * Created eagerly, so every caller of getInstance shares the same server, buffers and
     * listener.
     */
    private static final BlePeripheral INSTANCE = new BlePeripheral();
    /**
     * Maximum bytes per outgoing notification; a 45-byte payload becomes chunks of 20, 20 and 5
     * bytes.
     */
    private static final int MAX_PACKET_SIZE = 20;
    /**
     * Terminator in both directions: an incoming write whose whole text equals it ends a message,
     * and it is sent as the final outgoing packet.
     */
    private static final String EOM = "EOM";

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeAdvertiser advertiser;
    private AdvertiseCallback advertiseCallback;
    private AdvertiseData advertiseData;
    private AdvertiseSettings advertiseSettings;
    private PeripheralListener listener;
    private BluetoothGattCharacteristic characteristic;
    private BluetoothGattServer gattServer;
    private Context context;
    /**
     * Holds decoded incoming chunks until the terminator arrives; it is replaced with an empty
     * builder after delivery and on disconnect.
     */
    private StringBuilder buffer;
    private BluetoothGattServerCallback gattServerCallback;
    /**
     * Set only when the central writes the descriptor, so the advertising timeout treats a central
     * that connected but never subscribed as absent.
     */
    private BluetoothDevice connectedDevice;
    private Handler handler;
    private byte[] payload;
    /**
     * Pending outgoing chunks plus the terminator; null means nothing is being sent, which is what
     * stops sendNextPacket.
     */
    private byte[][] packets;

    private int packetCount, bytesSent, packetIndex;
    /**
     * Updated only by the advertise callback results and by stopAdvertising, so it stays false
     * until the platform confirms the start.
     */
    private Boolean advertising = Boolean.FALSE;

    private BlePeripheral() {
        buffer = new StringBuilder();
    }

    public static BlePeripheral getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the settings and data once and reuses them on later restarts; timeout 0 leaves no
     * platform time limit, because the handler timer in startAdvertising does the stopping.
     */
    private void initAdvertising() {

        if (advertiseSettings == null) {
            advertiseSettings = new AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                    .setConnectable(true)
                    .setTimeout(0)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                    .build();
        }

        if (advertiseData == null) {
            advertiseData = new AdvertiseData.Builder()
                    .addServiceUuid(new ParcelUuid(BleUtils.SERVICE_UUID))
                    .build();
        }
    }

    /**
     * Requires gattServer to be open already; the same service object is added to each newly
     * opened server.
     */
    private void registerService() {
        createService();
        gattServer.addService(gattService);
    }

    /**
     * Built once; a start failure clears the advertising flag and reports onServerFailed.
     */
    private void initAdvertiseCallback() {

        if (advertiseCallback != null) {
            return;
        }

        advertiseCallback = new AdvertiseCallback() {

            @Override
            public void onStartFailure(int errorCode) {
                Log.w("BS_Bluetooth", "Peripheral Advertise Failed: " + BleUtils.advertiseErrorName(errorCode));
                listener.onServerFailed();
                advertising = Boolean.FALSE;
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                Log.i("BS_Bluetooth", "Peripheral Advertise Started.");
                advertising = Boolean.TRUE;
            }
        };
    }

    /**
     * Must exist before openGattServer receives it; the same callback object serves every server
     * opened by later restarts.
     */
    private void initGattServerCallback() {

        if (gattServerCallback != null) {
            return;
        }

        gattServerCallback = new BluetoothGattServerCallback() {

            @Override
            public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicReadRequest(device, requestId, offset, characteristic);

                Log.d("onCharReadRequest", "READ called onCharacteristicReadRequest " + characteristic.getUuid().toString());

                if (BleUtils.CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                    // Answers a possibly long read with the payload bytes from the requested
                    // offset to the end, so a central reading in steps with increasing offsets
                    // receives the remaining bytes each time.
                    gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, Arrays.copyOfRange(payload, offset, payload.length));
                }
            }

            @Override
            public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
                super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);

                Log.i("BLEPeripheral", "onCharacteristicWriteRequest " + characteristic.getUuid().toString());

                if (BleUtils.CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {

                    // Empty writes are only logged, and the buffer is left as it is.
                    if (value == null || value.length <= 0) {
                        Log.e("onCharacteristicChanged", "Data viene vació en el characteristic :(");
                    } else {
                        // Each write is decoded as UTF-8 on its own before being compared with the
                        // terminator or appended.
                        String info = new String(value, Charset.forName("UTF-8"));
                        Log.d("resultados", info);

                        // The EOM packet closes the message accumulated so far
                        if (info.equals(EOM)) {
                            // Acknowledges by echoing the written bytes back when the central
                            // asked for a response.
                            if (responseNeeded) {
                                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, value);
                            }
                            Log.w("onCharacteristicChanged", buffer.toString());
                            // Delivers everything gathered since the last terminator, then starts
                            // a fresh buffer for the next message.
                            listener.onMessageReceived(buffer.toString());
                            buffer = new StringBuilder();
                        } else {
                            buffer.append(info);

                            if (responseNeeded) {
                                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, value);
                            }

                        }
                    }
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
                super.onConnectionStateChange(device, status, newState);
                Log.i("BLEPeripheral", "onConnectionStateChange " + BleUtils.gattStatusName(status) + " " + BleUtils.connectionStateName(newState));

                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        Log.i("gattServerCallback", "STATE_CONNECTED");
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        Log.e("gattServerCallback", "STATE_DISCONNECTED");
                        // Drops any half-received message and pending outgoing chunks so a later
                        // connection starts clean.
                        buffer = new StringBuilder();
                        packets = null;
                        listener.onDisconnected();
                        break;
                    default:
                        Log.e("gattServerCallback", "STATE_OTHER");
                }
            }

            @Override
            public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
                Log.d("HELLO", "Our gatt server descriptor was read.");
                super.onDescriptorReadRequest(device, requestId, offset, descriptor);
                Log.d("DONE", "Our gatt server descriptor was read.");
                // Every descriptor read reports notifications as enabled, whatever value was
                // written.
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }

            @Override
            public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
                Log.d("HELLO", "Our gatt server descriptor was written.");
                super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
                Log.d("DONE", "Our gatt server descriptor was written.");
                if (responseNeeded) {
                    gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
                }

                // The written value is not inspected: any descriptor write records the device and
                // starts sending the payload.
                connectedDevice = device;
                splitPayload();
            }

            @Override
            public void onNotificationSent(BluetoothDevice device, int status) {
                Log.d("GattServer", "onNotificationSent");
                super.onNotificationSent(device, status);
                // Sending is paced by this confirmation, so only one notification is outstanding
                // at a time.
                sendNextPacket();
            }

            @Override
            public void onServiceAdded(int status, BluetoothGattService service) {
                Log.d("onServiceAdded", "Our gatt server service was added.");
                super.onServiceAdded(status, service);
            }
        };
    }

    /**
     * Created lazily by createService and kept for the life of the singleton.
     */
    private BluetoothGattService gattService;

    private void createService() {
        if (gattService == null) {
            gattService = new BluetoothGattService(BleUtils.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);

            // One characteristic carries both directions: the central writes chunks, reads the
            // payload, or subscribes through the descriptor to get notifications.
            BluetoothGattCharacteristic writeCharacteristic = new BluetoothGattCharacteristic(BleUtils.CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            writeCharacteristic.addDescriptor(new BluetoothGattDescriptor(BleUtils.DESCRIPTOR_UUID, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
            gattService.addCharacteristic(writeCharacteristic);
        }
    }

    /**
     * Stops at the first failed check with its own callback (onUnsupported or
     * onBluetoothDisabled); the no-argument Handler binds to the calling thread's looper, so this
     * must run on a looper thread.
     */
    public void initialize(Context context, PeripheralListener listener) {
        Log.d("BS_Bluetooth", "Iniciando BLEPeripheral.");
        this.context = context;
        this.listener = listener;
        handler = new Handler();

        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.d("BS_Bluetooth", "No soporta BLE");
            this.listener.onUnsupported();
            return;
        }
        Log.d("BS_Bluetooth", "Puede soportar BLE");
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter == null) {
            Log.d("BS_Bluetooth", "No se pudo iniciar el adaptador de BT, finalmente no soporta BLE.");
            this.listener.onUnsupported();
            return;
        }
        Log.d("BS_Bluetooth", "El dispositivo tiene antena BT");

        if (!bluetoothAdapter.isEnabled()) {
            Log.d("BS_Bluetooth", "Bluetooth no está habilitado.");
            this.listener.onBluetoothDisabled();
            return;
        }
        setupAdvertiser();
    }

    public Boolean isAdvertising() {
        return advertising;
    }

    /**
     * The NoSuchMethodError catch covers platforms without the advertiser method; either way a
     * null advertiser is reported as onAdvertisingUnavailable, otherwise as onAdvertisingReady.
     */
    public void setupAdvertiser() {
        try {
            advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        } catch (NoSuchMethodError nsme) {
            Log.d("BS_Bluetooth", "No soporta BLEAdvertising.");
        }

        if (advertiser == null) {
            Log.d("BS_Bluetooth", "Failed to create advertiser.");
            this.listener.onAdvertisingUnavailable();
        } else {
            this.listener.onAdvertisingReady();
        }
    }


    public void setPayload(byte[] bytes) {
        this.payload = bytes;
    }

    /**
     * Cancels the recorded central's connection and closes the server; gattServer keeps its
     * reference.
     */
    public void disconnect() {
        if (gattServer == null) {
            return;
        }

        if (connectedDevice != null) {
            gattServer.cancelConnection(connectedDevice);
        }

        gattServer.close();
        connectedDevice = null;
    }

    /**
     * Steps run in order: callback ready, any earlier server torn down, new server opened, service
     * registered, then advertising started.
     */
    public void startAdvertising() {
        if (advertiser == null) {
            Log.e("BS_Bluetooth", "mBluetoothLeAdvertiser == null");
            listener.onServerFailed();
            return;
        }

        initGattServerCallback();

        if (gattServer != null) {
            disconnect();
            gattServer.clearServices();
        }

        gattServer = bluetoothManager.openGattServer(context, gattServerCallback);

        if (gattServer == null) {
            Log.e("BLEPeripheral", "mGattServer == null");
            listener.onServerFailed();
            return;
        }

        registerService();
        initAdvertiseCallback();
        initAdvertising();

        Log.d("BS_Bluetooth", "Start advertising...");
        advertiser.startAdvertising(advertiseSettings, advertiseData, advertiseCallback);

        // Give up if no central connects within ten seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (connectedDevice == null) {
                    Log.d("BS_Bluetooth", "Central no detectada.");
                    listener.onCentralNotDetected();
                    stopAdvertising();
                }
            }
        }, 10000);
    }

    public void stopAdvertising() {
        if (advertiser == null) return;

        // stopAdvertising takes a callback, so an empty one is supplied if advertising was never
        // started through this class.
        if (advertiseCallback == null) advertiseCallback = new AdvertiseCallback() {
        };
        advertiser.stopAdvertising(advertiseCallback);
        advertising = Boolean.FALSE;

        // Removes the pending timeout and any queued sendNextPacket retries.
        handler.removeCallbacksAndMessages(null);
    }

    // Splits the payload into 20-byte packets followed by a final EOM packet
    private void splitPayload() {

        // Fetches the characteristic from the live server, because notifications must use the
        // instance that server holds.
        characteristic = gattServer.getService(BleUtils.SERVICE_UUID).getCharacteristic(BleUtils.CHARACTERISTIC_UUID);

        if (bytesSent > payload.length) {
            return;
        }

        // Example: 45 bytes gives ceil(2.25) = 3 data chunks and a 4-slot array; an empty payload
        // gives 0 chunks and only the terminator.
        packetCount = (int) Math.ceil(payload.length / (double) MAX_PACKET_SIZE);
        packets = new byte[packetCount + 1][MAX_PACKET_SIZE];
        int from = 0, to = 0;

        for (int i = 0; i < packets.length; i++) {
            to = from + MAX_PACKET_SIZE;

            // Clamps the last data chunk: with 45 bytes, i = 2 copies bytes 40 to 45 (5 bytes).
            if (to > payload.length) {
                to = payload.length;
            }

            // The extra final slot always holds the terminator instead of payload bytes.
            if (i == packets.length - 1) {
                packets[i] = EOM.getBytes();
            } else {
                packets[i] = Arrays.copyOfRange(payload, from, to);
                from = from + MAX_PACKET_SIZE;
            }
        }

        // Sends the first chunk here; the rest follow one at a time from onNotificationSent.
        packetIndex = 0;
        sendNextPacket();
    }

    /**
     * Notifies without confirmation (false selects a notification, not an indication). If the
     * platform refuses, the same chunk is re-posted to the handler, because packetIndex advances
     * only after success. After the last chunk, packets becomes null, so further
     * onNotificationSent calls only log.
     */
    private void sendNextPacket() {

        if (packets == null) {
            Log.i("BLEPeriferical", "No hay más paquetes para enviar.");
            return;
        }

        byte[] packet = packets[packetIndex];
        characteristic.setValue(packet);

        if (!gattServer.notifyCharacteristicChanged(connectedDevice, characteristic, false)) {
            Log.i("BLEPeriferical", "No se envió un paquete a la central, debería poderse enviar después.");
            handler.post(this::sendNextPacket);
            return;
        }

        if (++packetIndex == packets.length) {
            packetIndex = 0;
            packets = null;
        }
    }
}
