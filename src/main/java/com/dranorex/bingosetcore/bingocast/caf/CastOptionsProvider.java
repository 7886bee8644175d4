package com.dranorex.bingosetcore.bingocast.caf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

/**
 * Provides cast options for the app. The receiver application id is read from the
 * CAST_APP_ID meta-data, falling back to a default id when the package info can't be loaded.
 */
public class CastOptionsProvider implements OptionsProvider {

    /**
     * The Cast framework builds its options here. The receiver id chooses which receiver app a
     * session launches.
     */
    @Override
    public CastOptions getCastOptions(Context context) {
        // Used only when the package lookup throws. A successful lookup replaces it with the
        // CAST_APP_ID meta-data value.
        String appId = "YOUR_CAST_APP_ID";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            appId = appInfo.metaData.getString("CAST_APP_ID");
        } catch (PackageManager.NameNotFoundException e) {
            //Keep the default id
        }
        return new CastOptions.Builder()
            .setReceiverApplicationId(appId)
            .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // No session providers are added beyond the default cast one.
        return null;
    }

}
