/*
 * Exposes BBoardGridView's attribute array and the index of each attribute within it: rows,
 * columns and the two spacings.
 */
package app.resources.ids;

import resources.R;

/**
 * The XML attributes of BBoardGridView, taken from the generated R.
 */
public abstract class StyleableIds {
    public static final int[] BBoardGridView = R.styleable.BBoardGridView;
    /**
     * Each index selects its value from a TypedArray obtained with the BBoardGridView array.
     */
    public static final int BBoardGridView_numRows = R.styleable.BBoardGridView_numRows;
    public static final int BBoardGridView_numColumns = R.styleable.BBoardGridView_numColumns;
    public static final int BBoardGridView_verticalSpacing = R.styleable.BBoardGridView_verticalSpacing;
    public static final int BBoardGridView_horizontalSpacing = R.styleable.BBoardGridView_horizontalSpacing;
}
