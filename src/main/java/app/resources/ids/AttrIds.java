/*
 * Copies two resource attribute ids into constants once, when the class initializes.
 */
package app.resources.ids;

public abstract class AttrIds {
    public static final int cellColor;
    public static final int cellSize;

    static {
        cellColor = resources.R.attr.cellColor;
        cellSize = resources.R.attr.cellSize;
    }
}
