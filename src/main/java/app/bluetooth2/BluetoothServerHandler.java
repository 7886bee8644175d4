package app.bluetooth2;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.util.Log;

/** This class manages the incoming connections over bluetooth
 */
public class BluetoothServerHandler extends BluetoothController {
    /** The thread used to listen for incoming connections. **/
    private AcceptThread acceptThread;

    /**
     * The listener must be a ServerCallbacks, because handleMessage casts it for the listening and
     * listen-failed codes.
     */
    public BluetoothServerHandler(ServerCallbacks listener) {
        super(listener);
    }

    /**
     * Closes de acceptThread
     */
    private void closeServer() {
        // Does nothing when no thread exists. Without a connected client, cancel() also posts
        // 1027, which reports onConnectionLost unless a new thread has replaced this one.
        if(isRunning()) {
            //Cancela el hilo del servidor bluetooth
            acceptThread.cancel();
            acceptThread = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Never changed, so this always returns false.
        boolean reset = false;

        // Codes 1027 to 1031 are posted by AcceptThread through the handler given to it. Each case
        // updates state before notifying the listener. Those posted by a thread that a newer one
        // replaced are dropped.
        if(msg.obj instanceof AcceptThread && acceptThread != null && msg.obj != acceptThread) return reset;
        switch(msg.what) {
            case BluetoothClient.MESSAGE_RECEIVED:
                //Mensaje de estado
                String[] status = (String[])msg.obj;

                // msg.obj must be a String array with at least one element.
                Log.d("BTManager", status[0]);

                listener.onStatusMessage(status[0]);

                break;
            case BluetoothClient.ESCUCHANDO_CENTRAL:
                //Cliente conectado

                state = State.SERVER_CONNECTED;
                listener.onDiscoveryFinished();

                break;
            case BluetoothClient.DISCONECTED:
                //Cliente desconectado
                acceptThread = null;

                state = State.SERVER_DISCONECTED;
                listener.onConnectionLost();

                break;
            case 1028:
                //Escuchando conexiones entrantes

                state = State.SERVER_LISTENING;

                ((ServerCallbacks) listener).onListening();
                break;
            case 1029:
                //No se pudo obtener el ServerSocket
                Log.e("BTManager", "Aquí entra cuando se ha pegado el bluetooth en el teléfono y hace falta apagarlo y volverlo a prender... está pendiente.");
                try {
                    // Bluetooth is switched off before the user is asked to turn it back on. If a
                    // SecurityException is thrown, state and acceptThread keep their previous
                    // values.
                    adapter.disable();

                    state = State.ERROR;

                    listener.onRequestEnable(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                    acceptThread = null;

                } catch (SecurityException ex) {
                    Log.d("BTManagerServer", "Error manejando mensaje que solicita el reinicio del bluetooth: " + ex.getMessage());
                }

                break;
            case 1030:
                //Falló la escucha de conexiones

                state = State.ERROR;
                ((ServerCallbacks)listener). onListenFailed();
                acceptThread = null;

                break;
            case 1031:
                //ServerSocket listo, iniciar el hilo
                if(acceptThread != null) {
                    // Starts whatever thread the field holds now, not msg.obj. The field is null
                    // if the server was closed or failed before this message was handled.
                    acceptThread.start();
                } else {
                    Log.e("BTManager", "Se iba a iniciar el hilo this.btServerSocketHandler pero está nulo :(");
                }

                break;
        }

        return reset;
    }

    @Override
    public void sendMessage(String msg) {
        //Escribir en el AcceptThread (Server)
        if((acceptThread != null)) {
            // Output is dropped with a log while no server thread exists.
            acceptThread.write(msg);
        } else {
            Log.e("BTManager", "Se iba a escribir en el ServerSocket pero this.btServerSocketHandler es nulo");
        }
    }

    public void stop() {
        closeServer();
    }

    public boolean isDiscoverable(Context context) {
        boolean isDiscoverable;

        // On S and later the result depends only on the BLUETOOTH_SCAN permission check, not on
        // the scan mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int permissionStatus = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN);
            isDiscoverable = permissionStatus == PackageManager.PERMISSION_GRANTED;
        } else {
            // Below S, the connectable-only scan mode also counts as discoverable.
            isDiscoverable =  adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_NONE;
        }

        return isDiscoverable;
    }

    public boolean isRunning() {
        return acceptThread != null;
    }

    public  void requestDiscoverable(Context context) {
        if(isDiscoverable(context) == false) {
            //Solicita que otros dispositivos puedan detectar el nuestro.
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            // Duration is in seconds, so this asks for 300 seconds, five minutes.
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);

            listener.onRequestDiscoverable(discoverableIntent);
        }
    }

    /**
     * Any running server is closed first. If setName throws, the old server stays closed and no
     * new thread is created. The new thread is only started once its 1031 message is handled.
     */
    public void startServer(){
        try {
            //Cerrar el servidor si ya existe uno
            if(isRunning()) {
                closeServer();
            }

            adapter.setName("BINGOSET_SERVER");

            state = State.SERVER_LISTENING_ATTEMPT;

            //Crea el acceptThread
            acceptThread = new AcceptThread(adapter, serviceUuid.getUuid(), handler);

        } catch (SecurityException ex) {
            Log.d("BTManagerServer", "Error invocando this.bTAdapter.setName() al iniciar serverThread: " + ex.getMessage());
        }
    }
}
