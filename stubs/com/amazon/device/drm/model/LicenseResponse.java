// Stand-in for the Amazon Appstore SDK (DRM; not served by Maven Central): LicenseResponse.
package com.amazon.device.drm.model;

public class LicenseResponse {
    public enum RequestStatus {
        /**
         * Only NOT_LICENSED; the SDK's enum also has LICENSED.
         */
        NOT_LICENSED
    }

    private final RequestStatus requestStatus;

    public LicenseResponse(RequestStatus requestStatus) {
        this.requestStatus = requestStatus;
    }

    @Override
    public String toString() {
        return "LicenseResponse{requestStatus=" + requestStatus + "}";
    }
}
