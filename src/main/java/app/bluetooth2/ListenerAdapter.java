/*
 * The client listener base. It gives empty defaults for status, device-found, discovery-finished
 * and discoverable callbacks, and leaves message, error and connection callbacks plus receiver
 * registration to subclasses; BluetoothClient reaches these through casts.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class ListenerAdapter implements BluetoothController.Listener {
    public abstract void onMessageReceived(String message);

    public abstract void onConnectionFailed();

    @Override
    public void onStatusMessage(String message) {

    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {

    }
    @Override
    public void onDiscoveryFinished() {

    }
    @Override
    public void onRequestDiscoverable(Intent intent) {

    }
    public abstract void onError();
    public abstract void onConnecting();

    /**
     * Called when discovery ends without a target; unregisterReceiver is used on the other paths.
     */
    public abstract void unregisterScanReceiver(BroadcastReceiver receiver);
    public abstract void registerReceiver(BroadcastReceiver receiver, IntentFilter filter);
    public abstract void unregisterReceiver(BroadcastReceiver receiver);
}
