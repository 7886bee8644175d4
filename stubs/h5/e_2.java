// Stand-in for ExoPlayer's SimpleMetadataDecoder (ExoPlayer is not served by Maven Central): a
// decoder that turns one buffer of section data into Metadata.
package h5;

import com.google.android.exoplayer2.metadata.Metadata;

import java.nio.ByteBuffer;

public abstract class e_2 {

    /**
     * Only the abstract hook is here. ExoPlayer's SimpleMetadataDecoder also has a public decode
     * that checks the buffer and then calls this one.
     */
    protected abstract Metadata b(c_2 inputBuffer, ByteBuffer buffer);
}
