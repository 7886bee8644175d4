/*
 * Builds the media router only when Play Services is usable, so devices without it get no router.
 */
package castclient;

import app.cast.session.CastSessionManager;

import base.BaseGameActivity;

/**
 * The board's cast client: sets up the media router once the route button exists, and ends the
 * cast when the board goes away.
 */
public class CastSessionManagerImpl extends CastSessionManager {

    @Override
    public void onCreateRouter(BaseGameActivity activity) {
        super.onCreateRouter(activity);
        // When checkPlayServices fails, initRouter is skipped and the base setup is all that runs.
        if (checkPlayServices(activity)) {
            initRouter();
        }
    }

    /** Called from the board's onDestroy. */
    @Override
    public void onDestroy() {
        // Overrides the base onDestroy without calling super; stopping the session is all it does.
        stopSession();
    }
}
