// Stand-in for ExoPlayer's MetadataInputBuffer (ExoPlayer is not served by Maven Central): the
// input buffer a metadata decoder is handed; no member is read.
package h5;

public class c_2 {
}
