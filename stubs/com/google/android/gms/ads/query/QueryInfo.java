// Stand-in for Google Mobile Ads (play-services-ads, not served by Maven Central): QueryInfo
// (used as a type only).
package com.google.android.gms.ads.query;

public class QueryInfo {
}
