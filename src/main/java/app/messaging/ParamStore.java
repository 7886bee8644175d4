/*
 * Holds string values keyed by Action and by Extra in two separate maps, plus one
 * MediaRouteProvider reference with a getter and setter.
 */
package app.messaging;

import androidx.mediarouter.media.MediaRouteProvider;

import java.util.HashMap;
import java.util.Map;

public class ParamStore {

    private Map actions = new HashMap();
    private Map extras = new HashMap();
    private MediaRouteProvider provider;

    public void putAction(Action action, String value) {
        actions.put(action, value);
    }

    public void putExtra(Extra extra, String value) {
        extras.put(extra, value);
    }

    public String getAction(Action action) {
        // Returns null for a key never stored. A later put with the same key replaces the value.
        return (String) actions.get(action);
    }

    public String getExtra(Extra extra) {
        return (String) extras.get(extra);
    }

    public MediaRouteProvider getProvider() {
        return provider;
    }

    public void setProvider(MediaRouteProvider provider) {
        this.provider = provider;
    }
}
