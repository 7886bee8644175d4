/*
 * Holds one header style id, set once at class initialization.
 */
package app.resources.ids;

public abstract class StyleIds {
    public static final int b90HeaderStyle;

    static {
        b90HeaderStyle = resources.R.style.CmB90HeaderStyle;
    }
}
