/*
 * Carries every state change of the BLE central to one listener, from the adapter check through
 * scanning, connection and message delivery.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothDevice;

/**
 * Events of the host's BLE central (BleManager). All of them arrive on the main thread.
 */
public interface BleListener {
    /** BLE can be used: Bluetooth is on and the scan and GATT callbacks are ready. */
    void onBleSupported();

    /** This device has no BLE central, so the manager can be dropped. */
    void onBleClosed();

    /**
     * Sent from the constructor and from startScan when the adapter is off; a scan asked for then
     * waits until loadGattCallback runs.
     */
    void onBluetoothDisabled();

    /** No player was found in time, or the player's service could not be used. */
    void onBleUnavailable();

    /**
     * The first device found that advertises the service, reported before the connection is
     * started.
     */
    void onLeDeviceDetected(BluetoothDevice device);

    /** One whole message from the player, everything notified before its "EOM" packet. */
    void onDataReceived(String json);

    /** The player closed the link. */
    void onBleStopped();
}
