/*
 * Gives the ids of the animations played as a ball comes in and goes out.
 */
package app.resources.ids;

import resources.R;

/**
 * Animations of the drawn ball, taken from the generated R.
 */
public abstract class AnimIds {
    public static final int ballIn = R.anim.ball_in;
    public static final int ballOut = R.anim.ball_out;
}
