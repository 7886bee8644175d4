// Stand-in for the Amazon Appstore SDK (IAP; not served by Maven Central): ProductType.
package com.amazon.device.iap.model;

public enum ProductType {
    /**
     * The SDK also has CONSUMABLE and SUBSCRIPTION.
     */
    ENTITLED
}
