package app.bluetooth2;

import android.bluetooth.BluetoothDevice;

/**
 * Server-side base with empty client-only callbacks; subclasses supply only onListenFailed and
 * onListening.
 */
public abstract class ServerCallbacks implements BluetoothController.Listener {
    @Override
    public  void onConnected() {
        //No realizar acción
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        //No implementado para servidor
    }

    @Override
    public void onUnsupported(String message) {
        //No implementado para servidor
    }

    public abstract void onListenFailed();
    public abstract void onListening();
}
