// Stand-in for the IronSource mediation SDK (not served by Maven Central): IronSource. It only
// keeps the activity last resumed, which the SDK tracks to show its ads over.
package com.ironsource.mediationsdk;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class IronSource {
    private static WeakReference<Activity> resumedActivity = new WeakReference<>(null);

    private IronSource() {
    }

    public static void onResume(Activity activity) {
        resumedActivity = new WeakReference<>(activity);
    }
}
