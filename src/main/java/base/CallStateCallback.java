/*
 * Lets subclasses of the API 31 telephony callback receive only the call state, like the older
 * PhoneStateListener callback.
 */
package base;

import android.telephony.TelephonyCallback;

/**
 * Call-state callback of API 31+, for TelephonyManager.registerTelephonyCallback. Subclasses get
 * only the state, as PhoneStateListener.onCallStateChanged gives it on older versions.
 */
public abstract class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {

    /**
     * Redeclared abstract so each subclass has to implement it.
     */
    @Override
    public abstract void onCallStateChanged(int state);
}
