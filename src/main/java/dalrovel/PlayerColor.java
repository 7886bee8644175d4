/*
 * Links each player color to the resource id of its shade int array, which ColorResolver loads and
 * then indexes by ColorShade ordinal.
 */
package dalrovel;

import app.resources.ids.ArrayIds;

public enum PlayerColor {
    RED(ArrayIds.red_shades),
    BLUE(ArrayIds.blue_shades),
    PURPLE(ArrayIds.purple_shades),
    LIGHT_BLUE(ArrayIds.light_blue_shades),
    GREEN(ArrayIds.green_shades),
    AMBER(ArrayIds.amber_shades),
    ORANGE(ArrayIds.orange_shades),
    DEEP_ORANGE(ArrayIds.deep_orange_shades);

    private final int colorResId;

    PlayerColor(int colorResId) {
        this.colorResId = colorResId;
    }

    public int getColorResId(){
        return colorResId;
    }
}
