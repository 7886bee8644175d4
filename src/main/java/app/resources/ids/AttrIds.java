package app.resources.ids;

public abstract class AttrIds {
    public static final int firstAttrId;
    public static final int secondAttrId;

    static {
        firstAttrId  = resources.R.attr.cellColor;
        // Ids are fixed once in the static initializer and read as plain ints.
        secondAttrId = resources.R.attr.cellSize;
    }
}
