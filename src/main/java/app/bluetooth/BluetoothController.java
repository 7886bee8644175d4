/*
 * Sends the player's selected bingo cards to another device over classic Bluetooth or Bluetooth LE
 * and hands the bingo results that come back to the PlayerCardsFragment. initBluetooth records
 * which technologies the device supports in the modes list. The first one found becomes the active
 * mode, shown by a toolbar icon. enableAdvertising sets the advertising flag and asks the user to
 * pick a mode. BLE then advertises a JSON payload of the cards, while classic Bluetooth starts a
 * client check through BluetoothClient. The enable-Bluetooth request (code 321) and the location
 * permission request (code 322) report back through onActivityResult and onPermissionResult.
 */
package app.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import app.bluetooth2.BlePeripheral;
import app.bluetooth2.BluetoothClient;
import app.bluetooth2.BluetoothController.State;
import app.bluetooth2.ButtonBarFragment;
import app.bluetooth2.ListenerAdapter;
import app.bluetooth2.PeripheralListener;
import app.resources.ids.DrawableIds;
import app.resources.ids.StringIds;
import app.ui.CustomToast;

import bingo.model.BingoCard;

import com.dranorex.customapp.customviews.CmImageView;

import ui.BaseFragment;
import base.BaseGameActivity;

import settings.GameSetting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothController implements PeripheralListener {
    /**
     * Each constant carries the drawable id shown in the toolbar icon for that mode. NONE carries
     * 0 and is only the state before any mode is active.
     */
    enum Mode {
        BLUETOOTH(DrawableIds.BLUETOOTH_ICON),
        BLUETOOTH_LE(DrawableIds.BLUETOOTH_LE_ICON),
        NONE(0);

        private int value;

        Mode(int value) {
            this.value = value;
        }

        static int getValue(Mode m) {
            return m.value;
        }
    }

    private BaseFragment fragment;
    private BluetoothClient btManager;
    private BlePeripheral blePeripheral;

    /**
     * Modes the device supports, without duplicates, in the order they were detected.
     * showModeDialog offers only these.
     */
    private List modes;
    /**
     * Active mode. It stays NONE until addMode or a mode switch sets it.
     */
    private Mode mode;
    /**
     * Set to true by enableAdvertising and never reset in this class. Once true, the readiness and
     * enable callbacks start sending instead of only preparing.
     */
    private Boolean advertising = false;
    private CmImageView icon;

    /**
     * Filled only by requestPermissions below Android 12, so hasPermissions returns false on those
     * versions until a request has been made.
     */
    private String[] permissions;

    BluetoothController(BaseFragment fragment) {
        this.fragment = fragment;
        this.modes = new ArrayList();
        this.mode = Mode.NONE;
        // The icon is created here but only added to the toolbar by the first addMode call.
        this.icon = new CmImageView(fragment.getContext());
        this.icon.setContentDescription(fragment.getString(StringIds.TECHNOLOGY_ICON_DESCRIPTION));
    }

    /*-- C H E C K I N G --*/
    void initBluetooth() {
        PackageManager pm = fragment.getActivity().getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            btManager = new BluetoothClient(createBtListener());
            // Classic Bluetooth is kept only if the client reports support and can request
            // enabling from this activity. Otherwise btManager is nulled, so every later null
            // check skips it.
            if (btManager.isSupported() && btManager.canRequestEnable(fragment.getActivity())) {
                Log.d("BS_Bluetooth", "Soporta BTManager.");
                addMode(Mode.BLUETOOTH);
            } else {
                Log.d("BS_Bluetooth", "No Soporta BTManager.");
                btManager = null;
            }
        }
        if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // BLE is not added as a mode here. BlePeripheral reports back through this class's
            // PeripheralListener callbacks, and onAdvertisingReady adds the mode.
            blePeripheral = BlePeripheral.getInstance();
            blePeripheral.initialize(fragment.getContext(), this);
        }
    }

    public void requestPermissions() {
        // From Android 12 the request is delegated to the fragment, which must be a
        // PlayerCardsFragment for the cast to succeed. Older versions request both location
        // permissions here with code 322, which onPermissionResult answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ((PlayerCardsFragment) fragment).requestBluetoothPermissions();
        } else {
            permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };

            ActivityCompat.requestPermissions(fragment.getGameActivity(), permissions, 322);
        }
    }

    boolean hasPermissions() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later only BLUETOOTH_SCAN is checked.
            return androidx.core.content.ContextCompat.checkSelfPermission(fragment.getGameActivity(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
        } else {
            BaseGameActivity act = fragment.getGameActivity();
            if (permissions != null) {
                for (String permission : permissions) {
                    // Every requested permission must be granted: a single denial leaves granted
                    // false.
                    granted &= act.hasPermission(permission);
                }
            } else {
                return false;
            }
        }
        return granted;
    }


    /*-- C A L L B A C K S  --*/
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 321 is the code used by both enable-Bluetooth requests in this class.
        if (requestCode == 321) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("BS_Bluetooth", "Bluetooth se ha habilitado.");
                // Once the user has asked to send, the active mode decides what happens: BLE sets
                // up its advertiser, classic Bluetooth starts scanning.
                if (this.advertising) {
                    if (mode.equals(Mode.BLUETOOTH_LE) && blePeripheral != null) {
                        Log.d("BS_Bluetooth", "BLE - Load advertising...");
                        blePeripheral.setupAdvertiser();
                    }

                    if (mode.equals(Mode.BLUETOOTH) && btManager != null) {
                        Log.d("BS_Bluetooth", "BT - Scanning...");
                        btManager.startScan();
                    }

                } else {
                    // Before that, only the BLE advertiser is prepared and nothing is sent.
                    if (blePeripheral != null) {
                        Log.d("BS_Bluetooth", "BLE - Load advertising...");
                        blePeripheral.setupAdvertiser();
                    }
                }
            }
        }
    }

    void onPermissionResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 322) {
            // Only the first result decides. Below Android 12 that is the coarse-location
            // permission, listed first in requestPermissions.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mode.equals(Mode.BLUETOOTH_LE) && blePeripheral != null) {
                    startAdvertising();
                } else if (mode.equals(Mode.BLUETOOTH) && btManager != null) {
                    btManager.startScan();
                }
            } else {
                // The denial toast appears only when the system says a rationale should be shown.
                // Either way, the active mode's broadcast or scan is then stopped.
                if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    CustomToast.makeTextFromResource(2, fragment.getContext(), StringIds.PERMISSION_DENIED, 1).show();
                }
                Log.e("BTManager", "No dieron permiso para prender el GPS");
                if (mode.equals(Mode.BLUETOOTH_LE)) {
                    if (blePeripheral != null) {
                        if (blePeripheral.isAdvertising()) {
                            Log.d("BLEPeripheral", "Cancelando el advertising porque no dieron permiso para prender el GPS.");
                            blePeripheral.stopAdvertising();
                            blePeripheral.disconnect();
                        }
                    }
                } else if (mode.equals(Mode.BLUETOOTH)) {
                    if (btManager != null) {
                        btManager.stopScan();
                    }
                }
            }
        }
    }

    /*-- E V E N T S  --*/
    @Override
    public void onAdvertisingReady() {
        // Before enableAdvertising this only registers BLE as an available mode. Afterwards it
        // begins advertising right away.
        Log.d("BS_Bluetooth", "Advertising Supported!");
        if (this.advertising) {
            startAdvertising();
        } else {
            addMode(Mode.BLUETOOTH_LE);
        }
    }

    @Override
    public void onMessageReceived(String msg) {
        Log.i("CLOSING", "cERRANDO CONEXIONES");
        // The first message ends the BLE session: advertising and the connection are stopped
        // before the payload is parsed.
        blePeripheral.stopAdvertising();
        blePeripheral.disconnect();

        try {
            // The message must be a JSON array of card objects. If any element fails to parse, the
            // catch drops the whole batch and no result reaches the fragment.
            JSONArray jsonArray = new JSONArray(msg);
            final ArrayList<BingoCard> cards = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                cards.add(BingoCard.fromJson(jsonArray.getJSONObject(i)));
            }
            // runOnUiThread keeps the fragment update on the main thread, whichever thread
            // delivered the message.
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((PlayerCardsFragment) fragment).handleBingoResults(cards);
                }
            });
        } catch (JSONException ex) {
            Log.e("TheMatchFragment", ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void onServerFailed() {
        // Both BLE failure callbacks close the fragment's dialog and offer the mode choice again,
        // so the user can switch to classic Bluetooth.
        Log.e("BS_Bluetooth", "Falló el anuncio con BLE, se va a intentar con BTManager");
        onDisconnected();
        showModeDialog();
    }

    @Override
    public void onCentralNotDetected() {
        Log.e("BS_Bluetooth", "Falló el anuncio con BLE, ninguna central se conectó, se va a intentar con BTManager");
        onDisconnected();
        showModeDialog();
    }

    @Override
    public void onDisconnected() {
        ((PlayerCardsFragment) fragment).dismissDialog();
    }

    @Override
    public void onUnsupported() {
        // Dropping the reference makes every later null check skip BLE.
        if (blePeripheral != null) {
            blePeripheral = null;
        }
    }

    @Override
    public void onBluetoothDisabled() {
        Log.d("BS_Bluetooth", "Habilitando bluetooth...");
        // The enable result returns to onActivityResult under code 321.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        fragment.startActivityForResult(enableBtIntent, 321);
    }

    @Override
    public void onAdvertisingUnavailable() {
        Log.e("BT_Client", "Advertising not supported.");
        // Switching to classic Bluetooth also starts client validation if the user has already
        // asked to send.
        fallbackToBluetooth();
    }

    /*-- H E L P E R S  --*/
    private void showModeDialog() {
        // Each button gets a listener only when its mode is in modes: right for BLE, left for
        // classic Bluetooth. Cancel only closes the dialog.
        ButtonBarFragment buttonBar = new ButtonBarFragment();
        if (modes.contains(Mode.BLUETOOTH_LE)) {
            buttonBar.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buttonBar.dismiss();
                    startBlePeripheral();

                    Log.e("TECHNOLOGY", "Seleccionaste BLE");

                }
            });
        }
        if (modes.contains(Mode.BLUETOOTH)) {
            buttonBar.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buttonBar.dismiss();
                    fallbackToBluetooth();
                    Log.e("TECHNOLOGY", "Seleccionaste BT");
                }
            });
        }
        buttonBar.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonBar.dismiss();
            }
        });
        // The dialog is targeted at the hosting fragment and shown through that fragment's parent
        // fragment manager.
        buttonBar.setTargetFragment(fragment, 0);
        buttonBar.showDialog(fragment.getParentFragmentManager());
    }

    // Comienza a transmitir BLE
    private void startBlePeripheral() {
        ((PlayerCardsFragment) fragment).showScanDialog();
        Log.d("BS_Bluetooth", "Este periférico comienza a hacerse visible para alguna central");
        // The mode is set before advertising so the icon and later callbacks see BLE as active.
        setMode(Mode.BLUETOOTH_LE);
        startAdvertising();
    }

    private void fallbackToBluetooth() {
        // BLE advertising is stopped before switching, so the two transports do not run at once.
        if (blePeripheral != null) {
            if (blePeripheral.isAdvertising()) {
                blePeripheral.stopAdvertising();
            }
        }
        setMode(Mode.BLUETOOTH);
        if (this.advertising) {
            startClientValidation();
        }
    }

    private void startAdvertising() {
        // An advertisement already running is left as it is rather than restarted with a new
        // payload.
        if (!blePeripheral.isAdvertising()) {
            try {
                // The payload is {"osName":"android","selectedVpcs":<result of getCardsJson()>},
                // turned into bytes with the platform's default charset.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("osName", "android");
                jsonObject.put("selectedVpcs", fragment.getGameManager().getCardsJson());
                blePeripheral.setPayload(jsonObject.toString().getBytes());
                blePeripheral.startAdvertising();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("BS_Bluetooth", "Se trató de anunciar al periférico pero ya se estaba anunciando...");
        }
    }

    private void startClientValidation() {
        ((PlayerCardsFragment) fragment).showScanDialog();
        Log.d("BTManager", "Iniciando validación de bingo en cliente");
        // The scan dialog is shown first. The client's callbacks then land in the listener from
        // createBtListener, which btManager was constructed with.
        btManager.checkSupport();
    }

    private void setMode(Mode mode) {
        this.mode = mode;
        // Keeps the toolbar icon in step with the active mode.
        this.icon.setImageResource(Mode.getValue(mode));
    }

    private ListenerAdapter createBtListener() {
        // Callbacks from BluetoothClient drive the fragment's dialogs, the bingo button and the
        // done request/response exchange.
        return new ListenerAdapter() {
            @Override
            public void onRequestEnable(Intent intent) {
                // Uses the same code as onBluetoothDisabled, so onActivityResult handles both.
                fragment.startActivityForResult(intent, 321);
            }

            @Override
            public void onConnecting() {
            }

            @Override
            public void onConnected() {
                ((PlayerCardsFragment) fragment).showDialogMessage(StringIds.CONNECTED_MESSAGE);
                // Once connected, the game manager sends the done request over this same client.
                fragment.getGameManager().sendDoneRequest(btManager);
            }

            @Override
            public void onUnsupported(String description) {
                Log.d("BTManager", description);
            }

            @Override
            public void onConnectionFailed() {
                // A connection failure and a socket error are handled alike: the bingo button text
                // is reset, an error is shown and a retry is offered.
                Log.d("BTManager", "onCantConnect()");
                ((PlayerCardsFragment) fragment).updateBingoButtonText();
                ((PlayerCardsFragment) fragment).showErrorDialog(StringIds.CONNECTION_ERROR);
                ((PlayerCardsFragment) fragment).showRetryPrompt();
                Log.e("BTManager", "Ocurrió un error conectándose, intente de nuevo.");
            }

            @Override
            public void onError() {
                Log.d("BTManager", "onErrorGettingClientSocket()");
                ((PlayerCardsFragment) fragment).updateBingoButtonText();
                ((PlayerCardsFragment) fragment).showErrorDialog(StringIds.CONNECTION_ERROR);
                ((PlayerCardsFragment) fragment).showRetryPrompt();
                Log.e("BTManager", "No se pudo obtener el socket client, intente de nuevo.");
            }

            @Override
            public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
                // Registering the scan receiver is also the point where the scanning message is
                // shown.
                fragment.getActivity().registerReceiver(receiver, filter);
                ((PlayerCardsFragment) fragment).showDialogMessage(StringIds.SCANNING_MESSAGE);
            }

            @Override
            public void unregisterReceiver(BroadcastReceiver receiver) {
                // Skipped when fragment.getActivity() returns null.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().unregisterReceiver(receiver);
                    ((PlayerCardsFragment) fragment).updateBingoButtonText();
                }
            }

            @Override
            public void unregisterScanReceiver(BroadcastReceiver receiver) {
                // Reached when a scan ends with no connection attempt: the user gets a notice and
                // a retry prompt.
                if (fragment.getActivity() != null) {
                    Log.e("BTManager", "El escanéo finalizó sin ningún intento de conexión.");
                    fragment.getActivity().unregisterReceiver(receiver);
                    ((PlayerCardsFragment) fragment).showTitledMessage(StringIds.SCAN_FINISHED_TITLE, StringIds.SCAN_FINISHED_MESSAGE);
                    ((PlayerCardsFragment) fragment).showRetryPrompt();
                }
            }

            @Override
            public void onConnectionLost() {
                Log.d("BTManager", "onDisconnect()");
                ((PlayerCardsFragment) fragment).updateBingoButtonText();
                Log.d("BTManager", "Desconectado del servidor");
            }

            @Override
            public void onMessageReceived(String msg) {
                // The connection is closed before the response is parsed and handed to the
                // fragment, so one response ends the exchange.
                if (btManager != null) {
                    btManager.disconnect();
                }
                ((PlayerCardsFragment) fragment).handleBingoResults(
                        fragment.getGameManager().parseDoneResponse(msg)
                );
            }
        };
    }

    void disconnectAll() {
        // Stops both transports. After disconnecting, the classic adapter name is set back from
        // the BT_ADAPTERNAME setting.
        if (btManager != null) {
            btManager.stopScan();
            btManager.disconnect();
            btManager.setAdapterName(fragment.getSettingsStore().getString(GameSetting.BT_ADAPTERNAME));
        }
        if (blePeripheral != null) {
            blePeripheral.stopAdvertising();
            blePeripheral.disconnect();
        }
    }

    void enableAdvertising() {
        // The flag is set before the dialog appears, so the mode the user picks starts sending at
        // once.
        this.advertising = true;
        showModeDialog();
    }

    void stopBtManager() {
        if (btManager != null) {
            btManager.restoreEnabledState();
        }
    }

    boolean hasModes() {
        return modes.size() > 0;
    }

    void addMode(Mode mode) {
        // Duplicates are ignored, and only a call made while mode is NONE changes the active mode
        // and adds the icon. For example, BLUETOOTH then BLUETOOTH_LE gives modes [BLUETOOTH,
        // BLUETOOTH_LE], with BLUETOOTH active and one icon.
        if (!modes.contains(mode)) {
            modes.add(mode);
        }
        if (this.mode.equals(Mode.NONE)) {
            setMode(mode);
            fragment.getHeaderToolbar().addRightViewAt(0, this.icon);
        }
    }

    void stopActiveMode() {
        // Only the active mode's transport is stopped.
        if (mode.equals(Mode.BLUETOOTH_LE)) {
            if (blePeripheral != null) {
                blePeripheral.stopAdvertising();
                blePeripheral.disconnect();
            }
        } else if (mode.equals(Mode.BLUETOOTH)) {
            if (btManager != null) {
                btManager.stopScan();

                // The classic connection is closed only while connecting or connected. Otherwise
                // the scan is just stopped.
                if (btManager.getState() == State.CLIENT_CONNECTION_ATTEMPT ||
                        btManager.getState() == State.CLIENT_CONNECTED
                ) {
                    btManager.disconnect();
                }
            }
        }
    }
}
