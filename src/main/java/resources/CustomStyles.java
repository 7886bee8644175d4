/*
 * Collects style resource ids from R into static constants under shorter names, one for each kind
 * of custom control: check box, dialog text, image button, and oval and rectangular buttons.
 */
package resources;

/**
 * Styles the custom views wrap their context in, taken from R.
 */
public abstract class CustomStyles {
    public static final int checkBoxStyle = R.style.CmCheckBoxStyle;
    public static final int dialogTextStyle = R.style.CmDialogTextStyle;
    public static final int imageButtonStyle = R.style.CmImageButtonStyle;
    public static final int ovalButtonStyle = R.style.CmOvalButtonStyle;
    public static final int rectButtonStyle = R.style.CmRectButtonStyle;
}
