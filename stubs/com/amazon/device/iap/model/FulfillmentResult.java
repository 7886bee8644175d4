// Stand-in for the Amazon Appstore SDK (IAP; not served by Maven Central): FulfillmentResult.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}
