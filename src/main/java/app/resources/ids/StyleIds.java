package app.resources.ids;

public abstract class StyleIds {
    public static final int styleId;

    static {
        // Id is fixed once in the static initializer and read as int.
        styleId = resources.R.style.CmB90HeaderStyle;
    }
}
