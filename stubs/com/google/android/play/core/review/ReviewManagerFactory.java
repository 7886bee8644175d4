// Stand-in for the Play In-App Review library's ReviewManagerFactory (not served by Maven
// Central). Its manager has no store service to show the review card, so launching the flow
// opens the app's store page instead; like the real flow, it never tells whether a review was left.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        final String packageName = context.getApplicationContext().getPackageName();
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Tasks.forResult(new ReviewInfo(packageName));
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                Intent store = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + reviewInfo.getPackageName()));
                try {
                    activity.startActivity(store);
                } catch (ActivityNotFoundException e) {
                    // No store app: the flow ends all the same, as the real one does.
                }
                return Tasks.forResult(null);
            }
        };
    }
}
