/*
 * A confirm dialog with up to two optional buttons, each shown only if its listener was set before
 * the view is created. setFirstButton and setSecondButton only store text and a listener.
 * onCreateView sets the content layout and message before the base class builds the view, then
 * styles and reveals each configured button using the theme.
 */
package app.bingo.play;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.resources.ids.ColorIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import bingo.manager.BingoTheme;

import com.dranorex.customapp.customviews.CmTextButton;

import base.ConfirmDialog;

public class TwoButtonFragment extends ConfirmDialog
{
    private int firstTextRes;
    private View.OnClickListener firstListener;
    private int secondTextRes;
    private View.OnClickListener secondListener;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final BingoTheme theme = BingoTheme.getInstance();
        setContentLayout(LayoutIds.twoButtonDialog);
        setMessage(StringIds.dialogMessage);
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Text size is 6% of the theme's base size; a base size of 500 gives 30.
        final int textSize = (int) (theme.getBaseSize() * 0.06);
        final GradientDrawable divider = new GradientDrawable();
        // The divider has no width and a height of half a base unit, which spaces the buttons
        // apart.
        divider.setSize(0, theme.getBaseUnit() / 2);
        divider.setColor(getResources().getColor(ColorIds.buttonDivider));
        final LinearLayout buttonLayout = view.findViewById(ViewIds.buttonContainer);
        buttonLayout.setDividerDrawable(divider);
        CmTextButton button;

        // A button whose listener is null keeps whatever visibility the layout gives it.
        if(firstListener != null)
        {
            button = view.findViewById(ViewIds.firstButton);
            button.setBackgroundDrawable(theme.createToggleButton(false));
            button.setText(firstTextRes);
            button.setTextProperties(textSize);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(firstListener);
        }

        if(secondListener != null)
        {
            button = view.findViewById(ViewIds.secondButton);
            button.setBackgroundDrawable(theme.createToggleButton(false));
            button.setText(secondTextRes);
            button.setTextProperties(textSize);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(secondListener);
            button.setFocusable(true);
        }

        return view;
    }

    public void setFirstButton(final int textRes, final View.OnClickListener listener)
    {
        firstTextRes = textRes;
        firstListener = listener;
    }

    public void setSecondButton(final int textRes, final View.OnClickListener listener)
    {
        secondTextRes = textRes;
        secondListener = listener;
    }
}
