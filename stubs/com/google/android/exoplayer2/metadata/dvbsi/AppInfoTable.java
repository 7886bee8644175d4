// Stand-in for ExoPlayer's DVB AppInfoTable entry (ExoPlayer is not served by Maven Central): one
// application of an AIT section, its control code and its URL.
package com.google.android.exoplayer2.metadata.dvbsi;

import com.google.android.exoplayer2.metadata.Metadata;

public final class AppInfoTable implements Metadata.Entry {

    public final int controlCode;
    public final String url;

    public AppInfoTable(int controlCode, String url) {
        this.controlCode = controlCode;
        this.url = url;
    }
}
