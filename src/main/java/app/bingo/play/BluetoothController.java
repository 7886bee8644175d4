/*
 * Lets the play screen run classic Bluetooth or Bluetooth LE so that a connected device can send
 * card claims to be checked, and runs whichever link the player picks. detectTechnologies probes
 * the hardware and builds the classic server handler and the LE manager. addTechnology records
 * each usable link and puts the icon of the first one in the header toolbar. showTechnologyDialog
 * then leads to startBleScan or startBluetooth. Claims come in through the LE listener methods or
 * the server callbacks; the game manager checks them, a reply is sent, and handleResults hands the
 * cards to the fragment. The selected field decides what onPause, disconnectCurrent and
 * onActivityResult stop or resume, and every cast assumes the fragment is a BingoPlayFragment.
 */
package app.bingo.play;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import app.bluetooth2.BleListener;
import app.bluetooth2.BleManager;
import app.bluetooth2.BluetoothController.State;
import app.bluetooth2.BluetoothServerHandler;
import app.bluetooth2.ButtonBarFragment;
import app.bluetooth2.ServerCallbacks;
import app.resources.ids.DrawableIds;
import app.resources.ids.StringIds;

import bingo.manager.GameManager;
import bingo.model.BingoCard;
import bingo.model.CardStatus;

import com.dranorex.customapp.customviews.CmImageView;

import settings.GameSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.BaseFragment;
import base.BaseGameActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BluetoothController implements BleListener
{

    /**
     * Kinds of link the controller can run; selected starts at NONE and each value is added to
     * technologies at most once.
     */
    enum Technology
    {
        /**
         * iconRes holds the drawable id shown by showTechnology; NONE's 0 clears the image.
         */
        BLUETOOTH(DrawableIds.bluetooth),
        BLUETOOTH_LE(DrawableIds.bluetoothLe),
        NONE(0);

        private int iconRes;

        private Technology(final int resource)
        {
            this.iconRes = resource;
        }
    }

    /**
     * Set when a technology is picked in the dialog or startBluetooth runs, and cleared by
     * onBleStopped; onListening shows the progress dialog only while it is TRUE.
     */
    private Boolean btSelected = Boolean.FALSE;
    private BaseFragment fragment;
    /**
     * Usable technologies in the order they were found; addTechnology fills it,
     * showTechnologyDialog uses it to decide which buttons get listeners, and hasTechnologies
     * reads it.
     */
    private List technologies;
    /**
     * Created in detectTechnologies only when the device reports the LE feature, and set to null
     * again by onBleClosed; stopBle checks it for null.
     */
    private BleManager bleManager;
    /**
     * Classic server handler, built in detectTechnologies and rebuilt with fresh callbacks by
     * startBluetooth; it stays null when classic Bluetooth is not supported.
     */
    private BluetoothServerHandler btManager;
    /**
     * Filled only on devices below API level S by requestLocationPermission; on those devices
     * hasPermissions returns false while it is still null.
     */
    private String[] permissions;
    /**
     * The technology shown by the toolbar icon and the one that onPause, disconnectCurrent and
     * onActivityResult act on.
     */
    private Technology selected;
    private CmImageView imageView;

    /**
     * The icon view is built here but only goes into the toolbar once addTechnology finds selected
     * still NONE.
     */
    BluetoothController(final BaseFragment baseFragment)
    {
        fragment = baseFragment;
        technologies = new ArrayList();
        selected = Technology.NONE;
        imageView = new CmImageView(fragment.getContext());
        imageView.setContentDescription(fragment.getString(StringIds.technologyIcon));
    }

    /**
     * A null or empty name leaves the stored setting as it was.
     */
    private void saveAdapterName(final String adapterName)
    {
        if(adapterName != null && !adapterName.isEmpty())
        {
            // Names with this prefix are never stored, so the saved name that restartBt, onPause
            // and onConnectionLost write back to the adapter never carries it.
            if(!adapterName.startsWith("BINGOSET_"))
            {
                fragment.getSettingsStore().putString(GameSetting.BT_ADAPTERNAME, adapterName);
            }
        }
    }

    /**
     * Keeps selected and the toolbar icon in step; apart from the constructor, selected changes
     * only here.
     */
    private void showTechnology(final Technology tech)
    {
        selected = tech;
        imageView.setImageResource(tech.iconRes);
    }

    /**
     * Only the classic server is stopped here; for LE this just dismisses the progress dialog.
     */
    private void disconnectCurrent()
    {
        if(selected.equals(Technology.BLUETOOTH))
        {
            btManager.stop();
        }

        ((BingoPlayFragment) fragment).dismissProgressDialog();
    }

    /**
     * The icon is set before the scan starts, so onPause and onActivityResult treat this session
     * as LE.
     */
    private void startBleScan()
    {
        Log.d("BS_Bluetooth", "BLE - Buscando dispositivo cercano...");
        showTechnology(Technology.BLUETOOTH_LE);

        bleManager.startScan(true);
        ((BingoPlayFragment) fragment).showProgressDialog();
    }

    /**
     * When the device is not yet discoverable, this only asks for it and leaves starting the
     * server to onActivityResult. Otherwise the current adapter name is saved first, so that it
     * can be restored when the session ends, and the server starts at once.
     */
    private void startBtValidation()
    {
        Log.d("BS_Bluetooth", "BT - Iniciando validación de bingo en host...");
        btManager.checkSupport();

        if(!btManager.isDiscoverable(fragment.getContext()))
            btManager.requestDiscoverable(fragment.getContext());
        else
        {
            saveAdapterName(btManager.getOriginalName());
            btManager.startServer();
        }
    }

    /**
     * Does nothing when no LE manager exists, as after onBleClosed.
     */
    private void stopBle()
    {
        if(bleManager != null)
        {
            bleManager.stopScan();
            bleManager.close();
        }
    }

    /**
     * The callbacks read the btManager field when they fire, not when they are built, so after
     * startBluetooth replaces the handler they use the new one.
     */
    private ServerCallbacks createBtCallback()
    {
        final BingoPlayFragment bingoPlayFragment = (BingoPlayFragment) fragment;

        return new ServerCallbacks()
        {

            @Override
            public void onStatusMessage(final String msg)
            {
                final GameManager manager = bingoPlayFragment.getGameManager();
                List list;

                try
                {
                    // parseDoneRequest turns the message into cards, and the result of
                    // sendDoneResponse, which replies over btManager, picks the branch: true hands
                    // the cards to processBingoResults, false only rechecks the board. A message
                    // that is not valid JSON is logged and gets no reply.
                    list = manager.parseDoneRequest(msg);
                    if(manager.sendDoneResponse(list, btManager))
                        bingoPlayFragment.processBingoResults(list);
                    else
                        bingoPlayFragment.checkBoardState();
                }
                catch(final JSONException jsonexception)
                {
                    jsonexception.printStackTrace();
                }
            }

            @Override
            public void onConnectionLost()
            {
                // Writes back the adapter name that saveAdapterName stored.
                btManager.setAdapterName(fragment.getSettingsStore().getString(GameSetting.BT_ADAPTERNAME));
                bingoPlayFragment.dismissProgressDialog();
                Log.d("BTManager", "Desconecatado del cliente.");
            }

            @Override
            public void onDiscoveryFinished()
            {
                bingoPlayFragment.updateProgress(StringIds.connectedAsServer);
                Log.d("BTManager", "Connectado como server.");
            }

            @Override
            public void onRequestDiscoverable(final Intent intent)
            {
                // If the handler is already in ERROR, the progress dialog is closed first; the
                // system prompt is launched in either case.
                if(btManager.getState() == State.ERROR)
                    bingoPlayFragment.dismissProgressDialog();

                fragment.startActivityForResult(intent, 321);
            }

            @Override
            public void onRequestEnable(final Intent intent)
            {
                fragment.startActivityForResult(intent, 320);
            }

            @Override
            public void onListenFailed()
            {
                disconnectCurrent();
            }

            @Override
            public void onListening()
            {
                if(btSelected)
                    bingoPlayFragment.showProgressDialog();
            }
        };

    }

    /**
     * A null list does nothing. Otherwise the work is posted to the UI thread, where the
     * fragment's views can be touched.
     */
    private void handleResults(final List results)
    {
        final BingoPlayFragment bingoPlayFragment = (BingoPlayFragment) fragment;
        if(results != null)
        {
            bingoPlayFragment.getActivity().runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    CardStatus cardStatus;
                    cardStatus = CardStatus.MISSING_NUMBERS;
                    // The link is torn down first, whatever the outcome.
                    disconnectCurrent();
                    // An empty list only rechecks the board and logs MISSING_NUMBERS.
                    if(results.isEmpty())
                    {
                        bingoPlayFragment.checkBoardState();
                    }
                    else
                    {
                        final ArrayList bingoList = new ArrayList();
                        final ArrayList incorrectList = new ArrayList();

                        final Iterator iterator = results.iterator();
                        // Cards with any status other than the two below go into neither list.
                        do
                        {
                            if(!iterator.hasNext())
                                break;

                            final BingoCard card = (BingoCard) iterator.next();

                            if(card.getStatus().equals(CardStatus.INCORRECT_NUMBERS))
                                incorrectList.add(card);
                            else if(card.getStatus().equals(CardStatus.BINGO_CORRECT))
                                bingoList.add(card);
                        } while(true);

                        // A correct bingo wins over incorrect cards: with one BINGO_CORRECT card
                        // and two INCORRECT_NUMBERS cards, only the bingo is processed and
                        // BINGO_CORRECT is logged. When both lists are empty, nothing is called
                        // and MISSING_NUMBERS is logged.
                        if(bingoList.size() > 0)
                        {
                            bingoPlayFragment.processBingoResults(bingoList);
                            cardStatus = CardStatus.BINGO_CORRECT;
                        }
                        else if(incorrectList.size() > 0)
                        {
                            bingoPlayFragment.checkBoardState();
                            cardStatus = CardStatus.INCORRECT_NUMBERS;
                        }
                    }
                    Log.i("Results!!", cardStatus.toString());
                }
            });

        }
    }

    /**
     * Restores the saved adapter name and the adapter's earlier enabled state; does nothing when
     * no classic handler exists.
     */
    void restartBt()
    {
        if(btManager != null)
        {
            btManager.setAdapterName(fragment.getSettingsStore().getString(GameSetting.BT_ADAPTERNAME));
            btManager.restoreEnabledState();
        }
    }

    void showTechnologyDialog()
    {
        final ButtonBarFragment buttonBar = new ButtonBarFragment();
        // Only technologies in the list get a listener: the right button for LE and the left
        // button for classic. Cancel just dismisses the dialog.
        if(technologies.contains(Technology.BLUETOOTH_LE))
            buttonBar.setRightListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    buttonBar.dismiss();
                    btSelected = Boolean.TRUE;
                    startBleScan();
                    Log.e("TECHNOLOGY", "Seleccionaste BLE");
                }
            });

        if(technologies.contains(Technology.BLUETOOTH))
            buttonBar.setLeftListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    btSelected = Boolean.TRUE;
                    buttonBar.dismiss();
                    startBluetooth();
                    Log.d("TECHNOLOGY", "Seleccionaste BT");
                }

            });

        buttonBar.setCancelListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                buttonBar.dismiss();
            }
        });
        buttonBar.setTargetFragment(fragment, 0);
        buttonBar.showDialog(fragment.getParentFragmentManager());
    }

    /**
     * Stops only the selected technology; for classic, the name is restored only when the server
     * was running.
     */
    void onPause()
    {
        if(selected.equals(Technology.BLUETOOTH_LE))
            stopBle();
        if(selected.equals(Technology.BLUETOOTH))
        {
            if(btManager.isRunning())
            {
                btManager.stop();
                btManager.setAdapterName(fragment.getSettingsStore().getString(GameSetting.BT_ADAPTERNAME));
            }
        }
    }

    @Override
    public void onBleClosed()
    {
        // With the reference gone, stopBle does nothing until detectTechnologies builds a new
        // manager.
        bleManager = null;
    }

    @Override
    public void onBluetoothDisabled()
    {
        Log.d("BT_Server", "Enabling bluetooth...");
        // This uses the same request code 320 as onRequestEnable, so onActivityResult treats both
        // alike.
        Intent enableBtIntent = new Intent(
                "android.bluetooth.adapter.action.REQUEST_ENABLE");
        fragment.startActivityForResult(enableBtIntent, 320);
    }

    @Override
    public void onDataReceived(String json)
    {
        try
        {
            final List list;
            // Expects an object with an osName string and a selectedVpcs array. The game manager
            // checks the array, each resulting card is serialised into the reply array, and the
            // same list then goes to handleResults. A missing key or bad JSON is logged, and then
            // nothing is sent or handled.
            final JSONObject object = new JSONObject(json);
            final String osName = object.getString("osName");
            final JSONArray array = object.getJSONArray("selectedVpcs");
            final GameManager manager = fragment.getGameManager();
            list = manager.checkCardsJson(array);

            final JSONArray jarray = new JSONArray();
            for(final Iterator i = list.iterator(); i.hasNext(); jarray.put(((BingoCard) i.next()).toJson()));

            // An osName other than android or ios gets no reply, but its results are still
            // handled.
            if(osName.equals("android"))
                bleManager.sendResponse(jarray.toString());
            else if(osName.equals("ios"))
                bleManager.sendResponse(jarray.toString());

            handleResults(list);
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
    }

    @Override
    public void onBleSupported()
    {
        Log.d("BT_Server", "BLE Supported.");
        // LE joins the list only when the manager reports support, not when detectTechnologies
        // creates it.
        addTechnology(Technology.BLUETOOTH_LE);
    }

    @Override
    public void onBleUnavailable()
    {
        ((BingoPlayFragment) fragment).dismissProgressDialog();
        // Falls back to letting the player choose again.
        showTechnologyDialog();
    }

    @Override
    public void onLeDeviceDetected(final BluetoothDevice dev)
    {
        // Without the connect permission the device name is never read.
        if(androidx.core.content.ContextCompat.checkSelfPermission(fragment.getActivity(), "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED)
            return;

        Log.i("onLeDeviceDetected", "Dispositivo encontrado: " + dev.getName());
    }

    @Override
    public void onBleStopped()
    {
        stopBle();
        // Clearing btSelected keeps a later onListening from showing the progress dialog.
        btSelected = Boolean.FALSE;
        ((BingoPlayFragment) fragment).dismissProgressDialog();
    }

    void addTechnology(final Technology tech)
    {
        // Duplicates are ignored. Only the first technology added while selected is NONE becomes
        // selected and adds the icon to the toolbar; for example, classic then LE leaves classic
        // shown.
        if(!technologies.contains(tech))
            technologies.add(tech);

        if(selected.equals(Technology.NONE))
        {
            showTechnology(tech);
            fragment.getHeaderToolbar().addRightViewAt(0, imageView);
        }
    }

    public void requestLocationPermission()
    {
        final BaseGameActivity baseActivity = fragment.getGameActivity();

        // From API level S the fragment asks for the Bluetooth permissions. Below it, coarse
        // location is requested with request code 0 and kept in permissions for hasPermissions.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            ((BingoPlayFragment) fragment).requestBluetoothPermissions();
        }
        else
        {
            permissions = new String[]
                    {
                            "android.permission.ACCESS_COARSE_LOCATION"
                    };

            androidx.core.app.ActivityCompat.requestPermissions(baseActivity, permissions, 0);
        }
    }

    boolean hasTechnologies()
    {
        return technologies.size() > 0;
    }

    void startBluetooth()
    {
        stopBle();
        showTechnology(Technology.BLUETOOTH);

        btSelected = Boolean.TRUE;
        btManager = new BluetoothServerHandler(createBtCallback());

        startBtValidation();
    }

    boolean hasPermissions()
    {
        // While a classic handler exists, discoverability decides. Below API level S, every stored
        // permission must be held. From S, only the scan permission is checked.
        if(btManager != null)
            return btManager.isDiscoverable(fragment.getActivity());

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
        {
            BaseGameActivity baseActivity = fragment.getGameActivity();
            boolean result = true;
            if(permissions == null)
                return false;

            for(final String permission : permissions)
                result &= baseActivity.hasPermission(permission);

            return result;
        }

        return androidx.core.content.ContextCompat.checkSelfPermission(fragment.getGameActivity(), "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED;
    }

    void detectTechnologies()
    {
        final PackageManager packageManager = fragment.getActivity().getPackageManager();

        if(packageManager.hasSystemFeature("android.hardware.bluetooth"))
        {
            btManager = new BluetoothServerHandler(createBtCallback());
            // Classic is added at once when the handler reports support and can ask for enabling;
            // otherwise the handler is dropped.
            if(btManager.isSupported() && btManager.canRequestEnable(fragment.getActivity()))
            {
                Log.d("BS_Bluetooth", "Soporta BTManager.");
                addTechnology(Technology.BLUETOOTH);
            }
            else
            {
                Log.d("BS_Bluetooth", "No soporta BTManager.");
                btManager = null;
            }
        }
        // The LE manager is only created here; LE is added later through onBleSupported.
        if(packageManager.hasSystemFeature("android.hardware.bluetooth_le"))
            bleManager = new BleManager(fragment.getContext(), this);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 320 with a result other than cancel resumes the selected technology:
        // LE loads its GATT callback, while classic saves the adapter name and starts the server.
        if(requestCode == 320 && resultCode != Activity.RESULT_CANCELED)
        {
            if(selected.equals(Technology.BLUETOOTH_LE))
            {
                Log.d("BT_Server", "Loading gatt callback...");
                bleManager.loadGattCallback();
            }
            if(selected.equals(Technology.BLUETOOTH))
            {
                saveAdapterName(btManager.getOriginalName());
                btManager.startServer();
            }
        }
    }
}
