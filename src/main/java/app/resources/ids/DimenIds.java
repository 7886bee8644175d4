/*
 * Holds the TV cell size dimension id, set once at class initialization.
 */
package app.resources.ids;

public abstract class DimenIds {
    public static final int tvCellSize;

    static {
        tvCellSize = resources.R.dimen.tv_cell_size;
    }
}
