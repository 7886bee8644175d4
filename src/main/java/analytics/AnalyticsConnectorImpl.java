/*
 * Keeps one shared connector that forwards analytics events to an AppMeasurementSdk and holds at
 * most one listener wrapper per origin. getInstance builds the instance lazily under a class lock.
 * For the default app it also subscribes to data-collection-default changes, which switch
 * measurement on or off, and it passes the current flag in the startup Bundle. logEvent forwards
 * an event only after three b_2 checks pass. registerListener accepts only the origins "fiam",
 * "crash" and "clx", and refuses a second listener for an origin that already has one.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzee;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.internal.b_2;
import com.google.firebase.analytics.connector.internal.d_2;
import com.google.firebase.analytics.connector.internal.f_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.events.api.Dispatcher;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    /**
     * Volatile, so that the unlocked first null check in getInstance sees a fully built instance
     * once another thread has published it.
     */
    private static volatile AnalyticsConnector instance;
    final AppMeasurementSdk appMeasurementSdk;

    /**
     * Maps an origin string to the wrapper made for its listener. ConcurrentHashMap rejects null
     * keys and values; the put in registerListener only runs with a non-null wrapper.
     */
    final Map listeners;

    AnalyticsConnectorImpl(AppMeasurementSdk appMeasurementSdk) {
        Preconditions.checkNotNull(appMeasurementSdk);
        this.appMeasurementSdk = appMeasurementSdk;
        this.listeners = new ConcurrentHashMap();
    }

    public static AnalyticsConnector getInstance(FirebaseApp app, Context context, Dispatcher subscriber) {
        Preconditions.checkNotNull(app);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two racing threads from both building one.
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (app.isDefaultApp()) {
                        // Runnable::run delivers the event on the posting thread. The handler
                        // reads the static instance at event time and takes the same class lock
                        // used for construction.
                        subscriber.subscribe(DataCollectionDefaultChange.class, Runnable::run, event -> {
                            synchronized (AnalyticsConnectorImpl.class) {
                                ((AnalyticsConnectorImpl) instance).appMeasurementSdk.setMeasurementEnabled(app.isDataCollectionDefaultEnabled());
                            }
                        });
                        // Only the default app puts this flag in the Bundle; for any other app the
                        // Bundle stays empty.
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
                    }

                    instance = new AnalyticsConnectorImpl(zzee.t(context, null, null, null, bundle).q());
                }
            }
        }

        return instance;
    }

    /**
     * True only for a non-empty origin mapped to a non-null value, so an empty origin never counts
     * as registered.
     */
    private final boolean hasListener(String origin) {
        return !origin.isEmpty() && this.listeners.containsKey(origin) && this.listeners.get(origin) != null;
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        // A null params is replaced by an empty Bundle, so the checks and the forward never get
        // null.
        if (params == null) {
            params = new Bundle();
        }

        // The checks short-circuit left to right. If any one fails, the event is dropped without
        // any signal to the caller.
        if (b_2.f(origin) && b_2.d(name, params) && b_2.c(origin, name, params)) {
            b_2.b(origin, name, params);
            this.appMeasurementSdk.n(origin, name, params);
        }

    }

    @Override
    public ConnectorRegistration registerListener(String origin, ConnectorListener listener) {
        Preconditions.checkNotNull(listener);
        if (b_2.f(origin) && !this.hasListener(origin)) {
            ConnectorRegistration registration = null;
            Object listenerWrapper;
            // Example: "fiam" gets a d_2 wrapper and "crash" or "clx" get an f_2 wrapper. Any
            // other origin that passes b_2.f gets null, so nothing is stored and null is returned.
            if ("fiam".equals(origin)) {
                listenerWrapper = new d_2(this.appMeasurementSdk, listener);
            } else if (!"crash".equals(origin) && !"clx".equals(origin)) {
                listenerWrapper = null;
            } else {
                listenerWrapper = new f_2(this.appMeasurementSdk, listener);
            }

            if (listenerWrapper != null) {
                this.listeners.put(origin, listenerWrapper);
                // The returned registration is an anonymous object that overrides no members.
                registration = new ConnectorRegistration() {
                };
            }

            return registration;
        } else {
            // Also reached when the origin already has a listener, so a duplicate registration
            // returns null and the first listener stays.
            return null;
        }
    }
}
