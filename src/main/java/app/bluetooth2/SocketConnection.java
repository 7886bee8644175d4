/*
 * Wraps an RFCOMM socket in data streams and frames each message with writeUTF/readUTF, a two-byte
 * length followed by modified UTF-8, so the peer must use the same framing. run is the blocking
 * reader loop: it posts ESCUCHANDO_CENTRAL, then each received string with the remote address as
 * MESSAGE_RECEIVED, until a read fails and it posts DISCONECTED. close also posts DISCONECTED, so
 * the handler may see it twice.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SocketConnection implements Runnable {
    private final BluetoothSocket socket;
    private final DataInputStream input;
    private final DataOutputStream output;
    private Handler handler;

    public SocketConnection(BluetoothSocket socket, Handler handler) {
        this.socket = socket;
        this.handler = handler;

        DataInputStream tmpIn = null;
        DataOutputStream tmpOut = null;

        try {
            tmpIn = new DataInputStream(socket.getInputStream());
            tmpOut = new DataOutputStream(socket.getOutputStream());

        } catch (IOException e) {
            e.printStackTrace();
        }

        input = tmpIn;
        output = tmpOut;
    }

    public void close() throws IOException {
        socket.close();
        // Posting here lets the handler clear client state whichever thread closes the socket.
        handler.obtainMessage(BluetoothClient.DISCONECTED, this).sendToTarget();
    }

    public void connect() throws IOException {
        socket.connect();
    }

    public void write(String info) {
        try {
            // Text whose encoded form exceeds 65535 bytes throws UTFDataFormatException, an
            // IOException, so it also ends in close.
            output.writeUTF(info);
        } catch (IOException e) {
            Log.d("BTManager", "Exception during write", e);
            try {
                this.close();
            } catch (IOException e1) {
                e1.printStackTrace();
                // DISCONECTED is still posted when closing fails.
                handler.obtainMessage(BluetoothClient.DISCONECTED, this).sendToTarget();
            }
        }
    }

    @Override
    public void run() {
        handler.obtainMessage(BluetoothClient.ESCUCHANDO_CENTRAL, this).sendToTarget();
        String message = "";

        // socket is final and set in the constructor, so the loop ends only through the break on a
        // read failure.
        while (socket != null) {
            try {
                message = input.readUTF();
                // The remote address is sent with each message; BluetoothClient passes on only the
                // text.
                String address = socket.getRemoteDevice().getAddress();
                handler.obtainMessage(BluetoothClient.MESSAGE_RECEIVED, new String[]{message, address}).sendToTarget();
            } catch (IOException e) {
                e.printStackTrace();
                handler.obtainMessage(BluetoothClient.DISCONECTED, this).sendToTarget();
                break;
            }
        }
    }
}
