// Stand-in for Play services measurement (play-services-measurement-sdk-api, not served by Maven
// Central): AppMeasurementSdk. Nothing is sent anywhere: while measurement is on, each event is
// written to the log (tag "FA") with its origin and parameters.
package com.google.android.gms.measurement.api;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.internal.measurement.zzee;

public class AppMeasurementSdk {
    private final zzee client;

    public AppMeasurementSdk(zzee client) {
        this.client = client;
    }

    /** Logs the event (the SDK's logEvent). */
    public void n(String origin, String name, Bundle params) {
        if (client.isEnabled()) {
            Log.i("FA", "Logging event: origin=" + origin + ", name=" + name + ", params=" + params);
        }
    }

    public void setMeasurementEnabled(boolean enabled) {
        client.setEnabled(enabled);
    }
}
