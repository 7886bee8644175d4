// Stand-in for ExoPlayer's util.Assertions (ExoPlayer is not served by Maven Central): the two
// checks ValueQueue makes.
package util;

public final class Assertions {

  private Assertions() {
  }

  public static void checkState(boolean expression) {
    if (!expression) {
      throw new IllegalStateException();
    }
  }

  public static void checkArgument(boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException();
    }
  }
}
