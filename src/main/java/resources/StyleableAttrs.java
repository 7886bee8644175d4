/*
 * Re-exports R's styleable arrays and attribute indexes. gridView and imageButtonStyleable are the
 * arrays to pass when a view reads its styled attributes; each int is an index into the array
 * above it.
 */
package resources;

/**
 * XML attributes of CmGridView and CmImageButton, taken from R.
 */
public abstract class StyleableAttrs {
    public static final int[] gridView = R.styleable.CmGridView;
    public static final int rowsAttr = R.styleable.CmGridView_numRows;
    public static final int columnsAttr = R.styleable.CmGridView_numColumns;
    public static final int verticalGapAttr = R.styleable.CmGridView_verticalSpacing;
    public static final int horizontalGapAttr = R.styleable.CmGridView_horizontalSpacing;
    public static final int[] imageButtonStyleable = R.styleable.CmImageButton;
    public static final int iconTypeAttr = R.styleable.CmImageButton_iconType;
}
