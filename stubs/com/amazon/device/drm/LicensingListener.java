// Stand-in for the Amazon Appstore SDK (DRM; not served by Maven Central): LicensingListener.
package com.amazon.device.drm;

import com.amazon.device.drm.model.LicenseResponse;

public interface LicensingListener {
    void onLicenseCommandResponse(LicenseResponse response);
}
