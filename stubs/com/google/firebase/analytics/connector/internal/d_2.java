// Stand-in for the Firebase Analytics connector (not served by Maven Central): the registration
// of the in-app messaging ("fiam") listener (d_2, as the app names it).
package com.google.firebase.analytics.connector.internal;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import analytics.AnalyticsConnector;

public final class d_2 {
    private final AppMeasurementSdk sdk;
    private final AnalyticsConnector.ConnectorListener listener;

    public d_2(AppMeasurementSdk sdk, AnalyticsConnector.ConnectorListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }
}
