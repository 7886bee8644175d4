/*
 * Sets up a confirm dialog with a fixed title, message and button labels, leaving the actions to
 * the caller.
 */
package app.pridaza;

import android.view.View;

import app.resources.ids.StringIds;
import base.ConfirmDialog;

/**
 * The offer made when the coins are spent: watch a rewarded video to earn more. The caller decides
 * what each answer does.
 */
public class WatchVideoDialog extends ConfirmDialog {

    public WatchVideoDialog() {
        setTitle(StringIds.watch_video_title);
        setMessage(StringIds.watch_video_message);
    }

    /**
     * The label is fixed; only the action comes from the caller.
     */
    public void setPositiveListener(View.OnClickListener listener) {
        setPositiveButton(StringIds.watch_video_yes, listener);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        setNegativeButton(StringIds.watch_video_no, listener);
    }
}
