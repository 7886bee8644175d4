/*
 * Copies child view ids from R into static constants, grouped by the custom view and layout they
 * belong to. A view finds its own parts with these ids, so each id is looked up inside the tree
 * that its layout inflates and not elsewhere.
 */
package resources;

/**
 * View ids the custom views look up in their own children, taken from R.
 */
public abstract class ViewIds {
    // CmHeaderToolbar (layout header_toolbar)
    public static final int title = R.id.toolbar_title;
    public static final int subtitle = R.id.toolbar_subtitle;
    public static final int leftActions = R.id.toolbar_left_actions;
    public static final int rightActions = R.id.toolbar_right_actions;
    public static final int centerActions = R.id.toolbar_center_actions;
    public static final int navButton = R.id.toolbar_nav_button;
    // CmFooterToolbar (layout footer_toolbar)
    public static final int footerContainer = R.id.footer_container;
    // CmObjectPicker (layout picker_layout)
    public static final int previousButton = R.id.picker_previous;
    public static final int nextButton = R.id.picker_next;
    public static final int valueView = R.id.picker_value;
}
