/*
 * A worker thread that creates an insecure RFCOMM socket to the device for the UUID and runs the
 * blocking connect off the caller's thread. It posts ATTEMPING_CONNECTION, then CONNECTED or
 * CONNECTION_FAILED, to the handler. After CONNECTED, the client calls startConnection to run the
 * SocketConnection reader on another thread; write and cancel delegate to that connection.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

class ConnectThread extends Thread {
    private Handler handler;
    private SocketConnection btConnection;

    ConnectThread(BluetoothDevice device, UUID uuid, Handler handler) throws IOException {
        this.handler = handler;
        // Socket creation happens in the constructor, so its IOException reaches
        // BluetoothClient.connectToDevice rather than run.
        BluetoothSocket socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
        btConnection = new SocketConnection(socket, handler);
    }

    void cancel() {
        if (btConnection != null) {
            try {
                btConnection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void startConnection() {
        (new Thread(btConnection)).start();
    }

    void write(String message) {
        btConnection.write(message);
    }

    @Override
    public void run() {
        if (btConnection != null) {
            try {
                handler.obtainMessage(BluetoothClient.ATTEMPING_CONNECTION, this).sendToTarget();
                // Blocks until the socket connects or throws.
                btConnection.connect();
                handler.obtainMessage(BluetoothClient.CONNECTED, this).sendToTarget();
            } catch (IOException e) {
                handler.obtainMessage(BluetoothClient.CONNECTION_FAILED, this).sendToTarget();
                e.printStackTrace();
                // Closing after a failure also posts DISCONECTED through SocketConnection.close.
                this.cancel();
            }
        } else {
            Log.e("BTManager", "El cliente no puede conectarse al server porque btConnection es nulo");
            handler.obtainMessage(BluetoothClient.CONNECTION_FAILED, this).sendToTarget();
        }
    }
}
