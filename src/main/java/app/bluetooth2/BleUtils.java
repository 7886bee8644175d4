/*
 * Holds the UUIDs both ends of the link must share, and turns integer BLE codes into names for log
 * lines. SERVICE_UUID filters the scan and locates the service, CHARACTERISTIC_UUID carries data
 * in both directions, and DESCRIPTOR_UUID is written to subscribe. Each name method falls back to
 * a prefix plus the raw number, so no code is ever lost from a log.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;

import java.util.UUID;

/**
 * The GATT service the player advertises its cards under, and readable names for the BLE codes
 * written to the log.
 */
public class BleUtils {
    /**
     * Used both by the scan filter and by getService, so the player must advertise and serve this
     * same value.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("62bfaff9-9b10-48f8-af51-90eaa86b2474");
    /**
     * The single characteristic used for the notifications received and for the writes sent.
     */
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("2cf946b8-f722-458b-a09f-19d18fc2c0cc");
    /** The Client Characteristic Configuration descriptor: the central subscribes by writing it. */
    public static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Names AdvertiseCallback failure codes; an unknown code becomes ERROR_ followed by its
     * number, for example ERROR_9.
     */
    static String advertiseErrorName(int errorCode) {
        switch (errorCode) {
            case AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE:
                return "DATA_TOO_LARGE";
            case AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                return "TOO_MANY_ADVERTISERS";
            case AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED:
                return "ALREADY_STARTED";
            case AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR:
                return "INTERNAL_ERROR";
            case AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                return "FEATURE_UNSUPPORTED";
            default:
                return "ERROR_" + errorCode;
        }
    }

    /**
     * Names the common GATT statuses; any other status prints as STATUS_ followed by the number.
     */
    static String gattStatusName(int status) {
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                return "SUCCESS";
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                return "READ_NOT_PERMITTED";
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                return "WRITE_NOT_PERMITTED";
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
                return "INVALID_ATTRIBUTE_LENGTH";
            case BluetoothGatt.GATT_FAILURE:
                return "FAILURE";
            default:
                return "STATUS_" + status;
        }
    }

    /**
     * Names BluetoothProfile connection states for the onConnectionStateChange log line; unknown
     * values print as STATE_ and the number.
     */
    static String connectionStateName(int state) {
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                return "DISCONNECTED";
            case BluetoothProfile.STATE_CONNECTING:
                return "CONNECTING";
            case BluetoothProfile.STATE_CONNECTED:
                return "CONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "DISCONNECTING";
            default:
                return "STATE_" + state;
        }
    }
}
