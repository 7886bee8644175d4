// Stand-in for the Unity Ads SCAR adapter (not served by Maven Central): an ad that loads and
// shows.
package scar;

import android.app.Activity;

public interface AdLoader {
    void load(AdEventListener listener);

    void showAd(Activity activity);
}
