// Stand-in for the Amazon Appstore SDK (DRM; not served by Maven Central): LicensingService.
// There is no Appstore to vouch for the app here, so every licence check is refused
// (NOT_LICENSED), reported on the main thread as the SDK reports it.
package com.amazon.device.drm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.drm.model.LicenseResponse;

public final class LicensingService {
    private LicensingService() {
    }

    /**
     * The context is ignored; the SDK needs it to reach the Appstore.
     */
    public static void verifyLicense(Context context, final LicensingListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLicenseCommandResponse(new LicenseResponse(LicenseResponse.RequestStatus.NOT_LICENSED));
            }
        });
    }

    /** The SDK's sandbox mode: no live Appstore answers. */
    public static String getAppstoreSDKMode() {
        return "SANDBOX";
    }
}
