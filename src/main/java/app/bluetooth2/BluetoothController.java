/*
 * The base for Bluetooth roles. It holds the default adapter, a fixed RFCOMM service UUID, the
 * listener, the current State and a Handler whose messages go to the subclass's handleMessage. At
 * construction it records the adapter's name and enabled state so that setAdapterName and
 * restoreEnabledState can return to them. The Handler binds to the constructing thread's looper,
 * so controllers must be built on a looper thread.
 */
package app.bluetooth2;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.ParcelUuid;

public abstract class BluetoothController implements Handler.Callback {
    protected Handler handler;
    final ParcelUuid serviceUuid;
    private final boolean supported;
    private boolean wasEnabled;
    private String originalName;
    private final String uuidString = "f78344d9-ec5d-43c0-b863-81a48b58b88a";
    BluetoothAdapter adapter;
    Listener listener;
    /**
     * Null until a subclass makes its first transition.
     */
    State state;

    public enum State {
        SERVER_LISTENING_ATTEMPT,
        SERVER_LISTENING,
        SERVER_CONNECTED,
        SERVER_DISCONECTED,
        CLIENT_SCANNING,
        CLIENT_CONNECTION_ATTEMPT,
        CLIENT_CONNECTED,
        CLIENT_DISCONNECTED,
        CLIENT_SCANNING_CANCELED,
        ERROR
    }

    public BluetoothController(Listener listener) {
        // Handler(this) routes every posted message to handleMessage on this thread's looper.
        handler = new Handler(this);
        wasEnabled = false;
        serviceUuid = ParcelUuid.fromString(uuidString);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, supported is false and initialize skips the name and enabled-state
        // snapshot.
        supported = adapter != null;
        this.initialize(listener);
    }

    private void initialize(Listener listener) {
        this.listener = listener;
        if (isSupported()) {
            originalName = adapter.getName();
            wasEnabled = adapter.isEnabled();
        }
    }

    public abstract void sendMessage(String message);

    /**
     * Returns true when some activity can handle the request intent.
     */
    public boolean canRequestDiscoverable(Activity activity) {
        return new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)
                .resolveActivity(activity.getPackageManager()) != null;
    }

    public boolean canRequestEnable(Activity activity) {
        return new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                .resolveActivity(activity.getPackageManager()) != null;
    }

    public State getState() {
        return state;
    }

    public String getOriginalName() {
        return originalName;
    }

    public boolean isSupported() {
        return supported;
    }

    public boolean isDiscovering() {
        return adapter.isDiscovering();
    }

    public void checkSupport() {
        if (!isSupported()) {
            listener.onUnsupported("Your phone does not support Bluetooth");
        }
    }

    public void restoreEnabledState() {
        // Turns Bluetooth off only if it was off at construction; it never turns it back on.
        if (!wasEnabled) {
            adapter.disable();
        }
    }

    public void setAdapterName(String name) {
        // An empty name restores the name recorded at construction, if one was recorded.
        if (name.isEmpty()) {
            if (originalName != null) {
                adapter.setName(originalName);
            }
        } else {
            adapter.setName(name);
        }
    }

    interface Listener {
        void onConnected();

        void onConnectionLost();

        void onDeviceFound(BluetoothDevice device);

        void onDiscoveryFinished();

        void onRequestDiscoverable(Intent intent);

        void onRequestEnable(Intent intent);

        void onStatusMessage(String message);

        void onUnsupported(String message);
    }
}
