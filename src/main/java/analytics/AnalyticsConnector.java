/*
 * Declares how analytics events are logged under an origin, and how a listener is registered for
 * one origin in exchange for a registration object.
 */
package analytics;

import android.os.Bundle;

/**
 * Hands analytics events from an origin to the measurement SDK, and registers one listener per
 * origin (AnalyticsConnectorImpl).
 */
public interface AnalyticsConnector {
    void logEvent(String origin, String name, Bundle params);

    ConnectorRegistration registerListener(String origin, ConnectorListener listener);

    /** What registerListener returns for a registered listener. */
    interface ConnectorRegistration {
    }

    /** A listener for one origin. */
    interface ConnectorListener {
    }
}
