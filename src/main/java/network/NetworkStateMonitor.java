/*
 * Keeps one process-wide receiver that each context registers at most once, tracked in a weak map.
 * Every broadcast is reduced to a connected flag and sent to each listener. Registering and
 * unregistering are synchronized, while the listener list copies on write, so onReceive can
 * iterate it while listeners are being added.
 */
package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One receiver for the wifi state broadcasts the ads manager asks for. Each broadcast tells every
 * listener whether the network is connected. A context is registered at most once.
 */
public class NetworkStateMonitor extends BroadcastReceiver {
    private static NetworkStateMonitor instance;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Weak keys let a destroyed context be collected without an explicit unregister; an entry only
     * means this receiver is registered there.
     */
    private final Map<Context, Boolean> registered = new WeakHashMap<>();

    public interface Listener {
        void onConnectivityChanged(boolean connected);
    }

    public static synchronized NetworkStateMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkStateMonitor();
        }
        return instance;
    }

    public synchronized void register(Context context, IntentFilter filter) {
        // put returns the earlier value, so null marks the first registration for this context and
        // later calls do nothing.
        if (registered.put(context, Boolean.TRUE) == null) {
            if (Build.VERSION.SDK_INT >= 33) {
                // The flag argument exists from API 33; RECEIVER_EXPORTED lets broadcasts from
                // outside the app reach this receiver.
                context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(this, filter);
            }
        }
    }

    public synchronized void unregister(Context context) {
        // Unregistering a context that was never registered does nothing, which avoids the
        // exception unregisterReceiver would throw.
        if (registered.remove(context) != null) {
            context.unregisterReceiver(this);
        }
    }

    public void addListener(Listener listener) {
        // Adding the same listener twice leaves one entry, so it is told once per broadcast.
        listeners.addIfAbsent(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // A broadcast without network info counts as disconnected.
        boolean connected = info != null && info.isConnected();
        for (Listener listener : listeners) {
            listener.onConnectivityChanged(connected);
        }
    }
}
