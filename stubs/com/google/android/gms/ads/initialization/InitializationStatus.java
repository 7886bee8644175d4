// Stand-in for Google Mobile Ads (play-services-ads, not served by Maven Central):
// InitializationStatus (used as a type only).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
