package app.resources.ids;

public abstract class DrawableIds2 {
    public static final int drawableId;

    static {
        // Id is fixed once in the static initializer and read as int.
        drawableId = resources.R.drawable.pattern_cell;
    }
}
