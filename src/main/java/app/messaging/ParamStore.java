package app.messaging;

import androidx.mediarouter.media.k0_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Actions and extras live in separate maps, so one key type never shadows the other. Reading an
 * unset key returns null.
 */
public class ParamStore {

    private Map actions = new HashMap();
    private Map extras = new HashMap();
    private k0_2 host;

    public void putAction(Action action, String value) {
        actions.put(action, value);
    }

    public void putExtra(Extra extra, String value) {
        extras.put(extra, value);
    }

    public String getAction(Action action) {
        return (String) actions.get(action);
    }

    public String getExtra(Extra extra) {
        return (String) extras.get(extra);
    }

    public k0_2 getHost() {
        return host;
    }

    public void setHost(k0_2 host) {
        this.host = host;
    }
}
