/*
 * Builds toasts whose view is a layout inflated from a resource and themed from the shared
 * BaseTheme. The padding is half the theme base unit, the divider comes from the theme, and the
 * background is a rounded gradient. The text goes in one view and a tinted icon chosen by a type
 * code goes in another. makeTextFromResource resolves a string resource and then delegates to
 * makeText.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dranorex.customapp.customviews.CmImageView;
import com.dranorex.customapp.customviews.CmTextView;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ViewIds;
import theme.BaseTheme;

public class CustomToast extends Toast {

    /**
     * Private, so instances come only from the static factories.
     */
    private CustomToast(Context context) {
        super(context);
    }

    public static CustomToast makeTextFromResource(final int type, final Context ctx, final int resId, final int time) {
        return makeText(type, ctx, ctx.getResources().getText(resId), time);
    }

    public static CustomToast makeText(final int type, final Context ctx, final CharSequence text, final int time) {
        CustomToast toast = new CustomToast(ctx);
        BaseTheme theme = BaseTheme.getInstance();
        Resources r = ctx.getResources();

        // Integer division: a base unit of 21 gives 10 px of padding on every side.
        final int pad = theme.getBaseUnit() / 2;
        // Inflated with a null root, so the view is not attached to any parent here.
        LinearLayout layout = (LinearLayout) ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.toast, null);
        layout.setPadding(pad, pad, pad, pad);
        layout.setDividerDrawable(theme.createSizedSquare(pad, 0));
        layout.setBackgroundDrawable(theme.createRoundedGradient());

        CmTextView textView = layout.findViewById(ViewIds.toastText);
        textView.setText(text);

        CmImageView iconView = layout.findViewById(ViewIds.toastIcon);

        // The tint is set before the icon switch, so it also covers the layout's default image for
        // unknown types.
        iconView.setColorFilter(r.getColor(ColorRes.toastIconTint));

        // The type selects the icon; other values leave the layout's own image.
        switch (type) {
            case 0:
                iconView.setImageResource(DrawableRes.errorIcon);
                break;
            case 1:
                iconView.setImageResource(DrawableRes.infoIcon);
                break;
            case 2:
                iconView.setImageResource(DrawableRes.okIcon);
                break;
            case 3:
                iconView.setImageResource(DrawableRes.questionIcon);
                break;
        }

        toast.setView(layout);
        // The time value is passed to setDuration unchanged.
        toast.setDuration(time);
        return toast;
    }

}
