// Stand-in for ExoPlayer's util.Consumer (ExoPlayer is not served by Maven Central): takes each
// value a ValueQueue lets go.
package util;

public interface Consumer<T> {
  void accept(T t);
}
