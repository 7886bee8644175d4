/*
 * Lists the colours a game's cards can take, each bound to a PlayerColor, and builds the card
 * frame drawables in that colour. The stored int value is the declaration index, so the constant
 * order is part of the saved format. Frame colours are resolved from resources each time a frame
 * is built.
 */
package ball;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import bingo.manager.BingoTheme;

import dalrovel.ColorResolver;
import dalrovel.ColorShade;
import dalrovel.PlayerColor;

/**
 * The colour of a game's cards. Each game of a series gets one, in declaration order; the value
 * is what saved cards and card JSON carry.
 */
public enum BallType {
    RED(PlayerColor.RED),
    BLUE(PlayerColor.BLUE),
    PURPLE(PlayerColor.PURPLE),
    LIGHT_BLUE(PlayerColor.LIGHT_BLUE),
    GREEN(PlayerColor.GREEN),
    AMBER(PlayerColor.AMBER),
    ORANGE(PlayerColor.ORANGE),
    DEEP_ORANGE(PlayerColor.DEEP_ORANGE);

    private final PlayerColor playerColor;

    private BallType(PlayerColor playerColor) {
        this.playerColor = playerColor;
    }

    /**
     * The ordinal is the stored value, so reordering or inserting constants before the end changes
     * which colour saved cards load as.
     */
    public int getValue() {
        return ordinal();
    }

    /**
     * A value outside the constants throws ArrayIndexOutOfBoundsException.
     */
    public static BallType fromValue(int value) {
        return values()[value];
    }

    public PlayerColor getPlayerColor() {
        return playerColor;
    }

    /**
     * The on-screen card frame: a rounded panel in the colour's main shade.
     */
    public Drawable getBackground(int cellSize) {
        GradientDrawable drawable = createPanel(cellSize);
        drawable.setColor(getShade(ColorShade.A_500));
        return drawable;
    }

    /**
     * The printable card frame: white, outlined in the colour's main shade.
     */
    public Drawable getPrintBackground(int cellSize) {
        GradientDrawable drawable = createPanel(cellSize);
        drawable.setColor(Color.WHITE);
        // The outline is a twentieth of the cell, at least one pixel: a 60-pixel cell gets a
        // 3-pixel stroke, a 15-pixel cell gets 1 instead of 0.
        drawable.setStroke(Math.max(1, cellSize / 20), getShade(ColorShade.A_500));
        return drawable;
    }

    private GradientDrawable createPanel(int cellSize) {
        GradientDrawable drawable = new GradientDrawable();
        // The corner radius is a quarter of the cell size, e.g. 15 pixels for a 60-pixel cell.
        drawable.setCornerRadius(cellSize * 0.25f);
        return drawable;
    }

    private int getShade(ColorShade shade) {
        // Needs BingoTheme to hold a context already, since the resources come from it on every
        // call.
        Resources resources = BingoTheme.getInstance().getContext().getResources();
        return new ColorResolver(resources).getColor(playerColor, shade);
    }
}
