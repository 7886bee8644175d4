// Stand-in for the device's Google Play services app, as play-services-base's GoogleApiAvailability
// sees it. Maven Central serves play-services-base, but its class asks the device for that app, which
// the host (Robolectric) has not got, so the app's cast flow could never start; pom.xml leaves
// play-services-base out of the cast framework for this one class. Play services count as present.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
