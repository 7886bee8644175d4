/*
 * Callbacks through which BlePeripheral reports support, advertising, messages, failures, timeout
 * and disconnection.
 */
package app.bluetooth2;

public interface PeripheralListener {

    void onUnsupported();

    void onAdvertisingReady();

    void onAdvertisingUnavailable();

    void onBluetoothDisabled();

    void onMessageReceived(String message);
    void onServerFailed();
    void onCentralNotDetected();
    void onDisconnected();
}
