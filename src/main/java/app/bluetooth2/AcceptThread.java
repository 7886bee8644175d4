package app.bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * Thread used to listen for incoming connections. This is used in conjunction with connection
 * thread. This is required if the android device is going to act as a server.
 */
class AcceptThread extends Thread {
    private Handler handler;
    /**The streams and sockets used for the exchange od info. */
    private final BluetoothServerSocket serverSocket;

    private SocketConnection connection;

    /**
     * Posts exactly one of 1029 (no socket) or 1031 (socket ready). The thread is started by the
     * handler, never here. The insecure RFCOMM socket does not require an authenticated link.
     */
    AcceptThread(BluetoothAdapter adapter, UUID uuid, Handler handler) {
        this.handler = handler;

        BluetoothServerSocket temp = null;

        //Initialize the connection with an insecure connection.
        try {
            temp = adapter.listenUsingInsecureRfcommWithServiceRecord("bingoset", uuid);
        } catch (IOException e) {
            e.printStackTrace();

            Log.d("BTManager", "No se pudo obtener un BluetoothServerSocket: " + e.toString());

            this.handler.obtainMessage(1029, this)
                    .sendToTarget();
        }

        // Final, so it is set once and stays null after a failure; run() must not be started then.
        serverSocket = temp;

        if(serverSocket != null) {
            //Escuchar conexiones
            this.handler.obtainMessage(1031, this)
                    .sendToTarget();
        }
    }

    /**
     * Se encarga de cerrar el ServerSocket si ya existe un socket de canal.
     */
    private void closeServerSocket() {
        if(serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Log.d("BTManager", "Could not close ServerSocket:" + e.toString());
            }
        }
    }

    /**
     * Se encarga de cerrar el ConnectedThread y de cerrar el ServerSocket si se tiene uno.
     */
    void cancel() {
        // With a client, only the connection is closed; the server socket was already closed in
        // run() and no 1027 is posted. Without one, closing the server socket makes the blocked
        // accept() throw, so run() also posts 1030.
        if(connection != null) {
            //Cerrar el connectedThread que usa el socket directo.
            try {

                connection.close();

            } catch (IOException e) {
                Log.d("BTManager", "Could not close server connection:" + e.toString());
            }
        } else {
            //Cerrar el servidor si existe.
            closeServerSocket();

            //Obtener un mensaje cerrado
            handler.obtainMessage(BluetoothClient.DISCONECTED, this)
                    .sendToTarget();
        }
    }

    /**
     * Con este método se escribe en la conexión activa.
     * @param output Información que se va a enviar/escribir
     */
    void write(String output) {
        // Writes are dropped until a client has connected.
        if(connection != null) {

            connection.write(output);

        } else {
            Log.d("BTManager", "this.btConnection es nulo");
        }
    }

    /**
     * Se encarga de escuchar por todas las conexiones entrantes y delega el manejo de la conexión
     * a this.connectedThread
     */
    @Override
    public void run() {
        BluetoothSocket socket;

        //Seguir esperando y escuchado hasta recibir una exepción o alguna conexión.
        while(true) {
            try {
                Log.d("BTManager", "Server socket escuchando por conexiones entrantes...");
                //Obtener mensaje esperando a que alguin se conecte.
                handler.obtainMessage(1028, this)
                        .sendToTarget();

                //Bloquea mientras espera por conexiones entrantes
                socket = serverSocket.accept();
            } catch (IOException e) {
                Log.d("BTManager", "Could not accept an incoming connection: " + e.toString());

                //Obtener mensaje cuando no se pudo conectar con el server
                handler.obtainMessage(1030, this)
                        .sendToTarget();

                break;
            }

            //Si se ha conectado un dispositivo este ya no será nulo
            if (socket != null) {
                //Se conectó un dispositivo
                connection = new SocketConnection(socket, handler);

                // The connection runs on its own thread so this one can close the server socket
                // and finish.
                Thread thread = new Thread(connection);
                thread.start();

                //Cerrar el socket en el servidor ya que se conecto a un cliente.
                closeServerSocket();

                break;
            }

            Log.d("BTManager", "Finalizó la escucha de conexiones entrantes y no se recibió ninguna");
        }
    }
}
