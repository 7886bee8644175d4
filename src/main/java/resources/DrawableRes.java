package resources;

/**
 * Drawables of the custom views, taken from R.
 */
public abstract class DrawableRes {
    /** The mark CmCheckImageView shows on a chosen card. */
    public static final int placeholderImage = R.drawable.ic_check_mark;
}
