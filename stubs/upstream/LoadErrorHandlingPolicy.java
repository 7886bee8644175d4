// Stand-in for ExoPlayer's LoadErrorHandlingPolicy (ExoPlayer is not served by Maven Central): how
// a source retries failed loads; no member is called.
package upstream;

public interface LoadErrorHandlingPolicy {
}
