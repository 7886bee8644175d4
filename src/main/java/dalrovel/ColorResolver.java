/*
 * Turns a player color and shade into a color int. It loads that color's resource int array on
 * each call and indexes it by the shade's ordinal.
 */
package dalrovel;

import android.content.res.Resources;

public class ColorResolver {

    private final Resources resources;

    public ColorResolver(Resources resources){
        this.resources = resources;
    }

    public int getColor(PlayerColor color, ColorShade colorShade){
        return getColorArray(color)[colorShade.ordinal()];
    }

    public int[] getColorArray(PlayerColor playerColor){
        return resources.getIntArray(playerColor.getColorResId());
    }

}
