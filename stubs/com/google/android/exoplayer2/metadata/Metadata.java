// Stand-in for ExoPlayer's Metadata (ExoPlayer is not served by Maven Central): the list of
// entries a metadata decoder found.
package com.google.android.exoplayer2.metadata;

import java.util.ArrayList;
import java.util.List;

public final class Metadata {

    /** One piece of metadata. */
    public interface Entry {
    }

    private final List<Entry> entries;

    public Metadata(List<? extends Entry> entries) {
        this.entries = new ArrayList<>(entries);
    }

    public int length() {
        return entries.size();
    }

    public Entry get(int index) {
        return entries.get(index);
    }
}
