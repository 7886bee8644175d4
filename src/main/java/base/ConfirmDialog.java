/*
 * Builds a themed dialog from code, with its parts kept in fields so they can be set before or
 * after the view exists. Every setter stores its value and calls refresh, which copies all values
 * into the views, or does nothing while no view exists; onCreateView ends with refresh, so earlier
 * settings then apply. onDestroyView clears the view references, so later setters only store
 * again. A resource id takes precedence over text where both exist, and each setter clears the
 * other.
 */
package base;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dranorex.customapp.customviews.CmDialogTextView;
import com.dranorex.customapp.customviews.CmOvalIButton;
import com.dranorex.customapp.customviews.CmTextView;

import app.ui.DismissListener;
import resources.ColorRes;
import theme.BaseTheme;

/**
 * A themed dialog: a title, a message, a content layout or view, up to two buttons and a close
 * button. Each part shows only once it is set, and setters called while the dialog is shown update
 * it at once. The close button dismisses the dialog unless another cancel listener is set; a null
 * cancel listener removes it and makes the dialog non-cancelable.
 */
public class ConfirmDialog extends DialogFragment {
    private int titleRes;
    private CharSequence title;
    private int messageRes;
    private CharSequence message;
    private int contentLayout;
    private View contentView;
    private int positiveTextRes;
    private View.OnClickListener positiveListener;
    private int negativeTextRes;
    private CharSequence negativeText;
    private View.OnClickListener negativeListener;
    /**
     * The default close action dismisses; it also serves back and touches outside, through
     * onCancel.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    private DismissListener dismissListener;

    /**
     * Null before onCreateView and after onDestroyView; refresh tests titleView alone for this.
     */
    private CmTextView titleView;
    private CmDialogTextView messageView;
    private CmOvalIButton closeButton;
    private FrameLayout contentContainer;
    private LinearLayout buttonBar;
    protected CmTextView positiveButton;
    protected CmTextView negativeButton;

    public void setTitle(int resId) {
        titleRes = resId;
        title = null;
        refresh();
    }

    public void setTitle(CharSequence text) {
        titleRes = 0;
        title = text;
        refresh();
    }

    public void setMessage(int resId) {
        messageRes = resId;
        message = null;
        refresh();
    }

    public void setMessage(CharSequence text) {
        messageRes = 0;
        message = text;
        refresh();
    }

    public void setContentLayout(int layoutRes) {
        // Read only in onCreateView and ignored when a content view is set, so setting it while
        // shown changes nothing.
        contentLayout = layoutRes;
    }

    /**
     * Replaces the content layout, also while shown.
     */
    public void setContentView(View view) {
        contentView = view;
        // Before the view exists the view is only stored; onCreateView adds it to the container.
        if (contentContainer != null) {
            contentContainer.removeAllViews();
            contentContainer.addView(view);
        }
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    public void setPositiveButton(int textRes, View.OnClickListener listener) {
        positiveTextRes = textRes;
        positiveListener = listener;
        refresh();
    }

    public void setNegativeButton(int textRes, View.OnClickListener listener) {
        negativeTextRes = textRes;
        negativeText = null;
        negativeListener = listener;
        refresh();
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        negativeTextRes = 0;
        negativeText = text;
        negativeListener = listener;
        refresh();
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
        // A null listener also turns off back and touch-outside cancelling, and refresh then hides
        // the close button.
        setCancelable(listener != null);
        refresh();
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public void showDialog(FragmentManager manager) {
        // The dialog is tagged with its class's simple name.
        show(manager, getClass().getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform title is turned off because the frame draws its own header.
        setStyle(STYLE_NO_TITLE, 0);
    }

    /**
     * Builds the frame and inflates the content layout into it. Subclasses call this first and
     * then look up their views in the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseTheme theme = BaseTheme.getInstance();
        int unit = theme.getBaseUnit();
        LinearLayout frame = new LinearLayout(getContext());
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.setBackgroundDrawable(theme.createRoundedGradient());
        // With a base unit of 40, the frame gets 40 pixels at the sides and bottom and 20 on top.
        frame.setPadding(unit, unit / 2, unit, unit);

        FrameLayout header = new FrameLayout(getContext());
        titleView = new CmTextView(getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(getResources().getColor(ColorRes.textColor));
        // The close button's width on both sides keeps the centred title clear of it.
        titleView.setPadding(theme.getOvalButtonSize(), unit / 3, theme.getOvalButtonSize(), 0);
        header.addView(titleView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        closeButton = new CmOvalIButton(getContext());
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setContentDescription("btnClose");
        header.addView(closeButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        frame.addView(header);

        messageView = new CmDialogTextView(getContext());
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, unit / 2, 0, unit / 2);
        frame.addView(messageView);

        contentContainer = new FrameLayout(getContext());
        frame.addView(contentContainer);
        // A view set with setContentView takes precedence over the content layout.
        if (contentView != null) {
            setContentView(contentView);
        } else if (contentLayout != 0) {
            inflater.inflate(contentLayout, contentContainer, true);
        }

        buttonBar = new LinearLayout(getContext());
        buttonBar.setGravity(Gravity.CENTER);
        buttonBar.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // An empty square one unit wide, drawn between the children, spaces the buttons apart.
        buttonBar.setDividerDrawable(theme.createSizedSquare(unit, 0));
        buttonBar.setPadding(0, unit / 2, 0, 0);
        // The negative button is added first, so it sits before the positive one.
        negativeButton = createButton(theme, theme.createBrownButton());
        positiveButton = createButton(theme, theme.createToggleButton(false));
        frame.addView(buttonBar);
        // Applies the title, message, buttons and listeners set before the view existed.
        refresh();
        return frame;
    }

    private CmTextView createButton(BaseTheme theme, android.graphics.drawable.Drawable background) {
        CmTextView button = new CmTextView(getContext());
        int unit = theme.getBaseUnit();
        button.setId(View.generateViewId());
        button.setBackgroundDrawable(background);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(getResources().getColor(ColorRes.textColor));
        button.setPadding(unit, unit / 3, unit, unit / 3);
        button.setFocusable(true);
        buttonBar.addView(button);
        return button;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The transparent window leaves only the frame's rounded background visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onDestroyView() {
        // With the views cleared, refresh returns early until a new view is created.
        super.onDestroyView();
        titleView = null;
        messageView = null;
        closeButton = null;
        contentContainer = null;
        buttonBar = null;
        positiveButton = null;
        negativeButton = null;
    }

    /**
     * Back and a touch outside act as the close button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            // onCancel comes from back or a touch outside, which setCancelListener allows only
            // while a listener is set; the listener gets the close button as its view.
            cancelListener.onClick(closeButton);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    private void refresh() {
        if (titleView == null) {
            return;
        }
        // A resource id wins when non-zero; a null text hides the view, so setTitle(0) with no
        // text set removes the title.
        CharSequence titleText = titleRes != 0 ? getText(titleRes) : title;
        titleView.setText(titleText);
        titleView.setVisibility(titleText == null ? View.GONE : View.VISIBLE);
        CharSequence messageText = messageRes != 0 ? getText(messageRes) : message;
        messageView.setText(messageText);
        messageView.setVisibility(messageText == null ? View.GONE : View.VISIBLE);
        closeButton.setOnClickListener(cancelListener);
        closeButton.setVisibility(cancelListener == null ? View.GONE : View.VISIBLE);
        // The positive button has no plain-text setter, so its text comes only from the resource
        // id, and is null when that is 0.
        bindButton(positiveButton, positiveTextRes != 0 ? getText(positiveTextRes) : null, positiveListener);
        bindButton(negativeButton, negativeTextRes != 0 ? getText(negativeTextRes) : negativeText, negativeListener);
        // The bar hides when both buttons lack a listener; a button with text but no listener is
        // hidden too.
        buttonBar.setVisibility(positiveListener == null && negativeListener == null ? View.GONE : View.VISIBLE);
    }

    private void bindButton(CmTextView button, CharSequence text, View.OnClickListener listener) {
        button.setText(text);
        // The size is given in pixels and set from the theme on every refresh.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseTheme.getInstance().getTitleSize());
        button.setOnClickListener(listener);
        button.setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }
}
