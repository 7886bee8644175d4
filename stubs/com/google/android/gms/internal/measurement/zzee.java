// Stand-in for Play services measurement (play-services-measurement-sdk-api, not served by Maven
// Central): the measurement client (zzee, as the app names it). One client per process; it keeps
// whether measurement is on, which starts from the bundle's "dataCollectionDefaultEnabled".
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class zzee {
    private static zzee client;
    private final AppMeasurementSdk sdk;
    private boolean enabled;

    private zzee(Bundle params) {
        this.enabled = params == null || params.getBoolean("dataCollectionDefaultEnabled", true);
        this.sdk = new AppMeasurementSdk(this);
    }

    /** The process's client, made on the first call. */
    public static synchronized zzee t(Context context, String origin, String column, String appId, Bundle params) {
        if (client == null) {
            client = new zzee(params);
        }
        return client;
    }

    public AppMeasurementSdk q() {
        return sdk;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
