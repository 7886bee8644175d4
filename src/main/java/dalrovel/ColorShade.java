/*
 * The declaration order is the array index ColorResolver reads, so reordering shifts colors.
 */
package dalrovel;

public enum ColorShade {
    A_500,
    A_50,
    A_100,
    A_200,
    A_300,
    A_400,
    A_600,
    A_700,
    A_800,
    A_900,
    A_00
}
