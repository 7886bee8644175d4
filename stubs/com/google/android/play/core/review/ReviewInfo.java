// Stand-in for the Play In-App Review library's ReviewInfo (not served by Maven Central): the
// token that requestReviewFlow hands to launchReviewFlow.
package com.google.android.play.core.review;

public final class ReviewInfo {

    private final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }

    String getPackageName() {
        return packageName;
    }
}
