/*
 * A classic Bluetooth client that finds the device named "BINGOSET_SERVER" by discovery and
 * connects to it over RFCOMM with the controller's service UUID. startScan registers
 * discoveryReceiver and starts discovery. A match cancels discovery, and the finished broadcast
 * that follows starts a ConnectThread. That thread and its SocketConnection post the status codes
 * below to the handler, and handleMessage turns them into state changes and listener calls,
 * ignoring a repeat of the current state. The listener must be a ListenerAdapter, because several
 * calls cast to it.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

public class BluetoothClient extends BluetoothController {

    /**
     * Message.what codes posted by ConnectThread and SocketConnection; each must stay unique for
     * the switch in handleMessage.
     */
    static final int MESSAGE_RECEIVED = 1025;
    static final int ESCUCHANDO_CENTRAL = 1026;
    static final int DISCONECTED = 1027;
    static final int ATTEMPING_CONNECTION = 1032;
    static final int ERROR_CONNECTING = 1033;
    static final int CONNECTION_FAILED = 1034;
    static final int CONNECTED = 1035;

    private ConnectThread connectThread;
    private BluetoothDevice pendingDevice;

    public BluetoothClient(ListenerAdapter listener) {
        super(listener);
    }

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("BTManager", action);

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                Log.d("BTManager", "Bluetooth device found\n");
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Every discovered device goes to the listener, not only the target.
                listener.onDeviceFound(device);
                String deviceName = device.getName();

                // The name match must be exact; cancelling discovery makes the platform send
                // ACTION_DISCOVERY_FINISHED, which is where the connection actually starts.
                if (deviceName != null && deviceName.equals("BINGOSET_SERVER")) {
                    adapter.cancelDiscovery();
                    pendingDevice = device;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Connects only if a target was found; the receiver is unregistered through a
                // different listener method depending on the outcome.
                if (pendingDevice != null) {
                    connectToDevice();
                    ((ListenerAdapter) listener).unregisterReceiver(this);
                } else {
                    ((ListenerAdapter) listener).unregisterScanReceiver(this);
                }
            }
        }
    };

    private void connectToDevice() {
        try {
            connectThread = new ConnectThread(pendingDevice, serviceUuid.getUuid(), handler);
            connectThread.start();
            // Cleared once the thread starts, so a later discovery-finished broadcast does not
            // connect twice; a socket-creation IOException moves the state to ERROR instead.
            pendingDevice = null;
        } catch (IOException e) {
            state = State.ERROR;
            ((ListenerAdapter) listener).onError();
            e.printStackTrace();
        }
    }

    @Override
    public void checkSupport() {
        super.checkSupport();
        if (!isSupported()) {
            return;
        }
        // With Bluetooth off, the listener gets the enable-request intent and scanning is left to
        // it; otherwise scanning starts at once.
        if (!adapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            listener.onRequestEnable(enableBtIntent);
        } else {
            startScan();
        }
    }

    @Override
    public boolean handleMessage(Message message) {

        switch (message.what) {
            case CONNECTED:
                // The reader thread starts only on the first CONNECTED, so a repeat cannot start a
                // second reader.
                if (connectThread != null) {
                    if (getState() != State.CLIENT_CONNECTED) {
                        state = State.CLIENT_CONNECTED;
                        connectThread.startConnection();
                        listener.onConnected();
                    } else {
                        Log.d("BTManager", "El cliente ya se encontraba conectado");
                    }
                } else
                    Log.e("BTManager", "Pilas!! ... llegó mensaje de socket cliente conectado pero el handler es nulo");
                break;

            case DISCONECTED:
                // DISCONECTED can be posted both by SocketConnection.close and by the reader loop;
                // the state guard keeps onConnectionLost to one call.
                if (getState() != State.CLIENT_DISCONNECTED) {
                    connectThread = null;
                    state = State.CLIENT_DISCONNECTED;
                    pendingDevice = null;
                    listener.onConnectionLost();
                } else
                    Log.d("BTManager", "El cliente ya se encontraba desconectado");
                break;

            case MESSAGE_RECEIVED:
                // The payload is {text, remote address}; only the text goes to the listener.
                final String[] obj = (String[]) message.obj;
                ((ListenerAdapter) listener).onMessageReceived(obj[0]);
                break;

            case ERROR_CONNECTING:
                if (getState() != State.ERROR) {
                    state = State.ERROR;
                    ((ListenerAdapter) listener).onError();
                } else
                    Log.d("BTManager", "El cliente ya se tiene un error");
                break;
            // The reader-started notice changes nothing here.
            case ESCUCHANDO_CENTRAL:
                break;
            case CONNECTION_FAILED:
                if (getState() != State.ERROR) {
                    state = State.ERROR;
                    ((ListenerAdapter) listener).onConnectionFailed();
                } else
                    Log.d("BTManager", "El cliente ya tiene un error");
                break;

            case ATTEMPING_CONNECTION:
                if (getState() != State.CLIENT_CONNECTION_ATTEMPT) {
                    state = State.CLIENT_CONNECTION_ATTEMPT;
                    ((ListenerAdapter) listener).onConnecting();
                } else
                    Log.d("BTManager", "El cliente ya tiene un intento de conexión");
                break;
        }
        return false;
    }


    @Override
    public void sendMessage(String message) {
        // Needs a ConnectThread, so it is valid only after connecting; the write runs on the
        // calling thread.
        connectThread.write(message);
    }

    public void disconnect() {
        // Closing the socket posts DISCONECTED, which clears connectThread through handleMessage.
        if (connectThread != null) connectThread.cancel();
    }

    public void startScan() {
        // Does nothing while discovery is already running, so the receiver is not registered
        // twice.
        if (!isDiscovering()) {
            IntentFilter discoverIntent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            discoverIntent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            ((ListenerAdapter) listener).registerReceiver(discoveryReceiver, discoverIntent);
            state = State.CLIENT_SCANNING;
            adapter.startDiscovery();
        }
    }

    public void stopScan() {
        if (isDiscovering()) {
            adapter.cancelDiscovery();
            state = State.CLIENT_SCANNING_CANCELED;
            ((ListenerAdapter) listener).unregisterReceiver(discoveryReceiver);
        }
    }
}
