package app.bluetooth2;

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

/**  Permite crear cajitas de diálogo con opciones para el usuario (botones, etc)
 *
 */

public class ButtonBarFragment extends ConfirmDialog {

    /** Función para manejar el click del botón derecho.  */
    private View.OnClickListener rightListener;
    /** Función para manejar el click del botón izquierdo. */
    private View.OnClickListener leftListener;

    /**
     * Listeners must be set before the view is created. A button without a listener is left as the
     * layout inflates it.
     */
    @Override
    public View onCreateView(LayoutInflater inflate,
                             ViewGroup container,
                             Bundle savedInstanceState){
        //Valores globales para todos
        BingoTheme bingoTheme = BingoTheme.getInstance();

        setContentLayout(LayoutIds.buttonBarDialog);
        setTitle(StringIds.buttonBarTitle);

        View view = super.onCreateView(inflate, container, savedInstanceState);

        //Construir el espaciador:
        int size = (int)(bingoTheme.getBaseSize() * 0.06);

        GradientDrawable divider = new GradientDrawable();
        // Zero width, height half the spacing unit with integer division; a unit of 25 gives 12.
        divider.setSize(0, bingoTheme.getBaseUnit() / 2);
        divider.setColor(getResources().getColor(ColorIds.dividerColor));
        ((LinearLayout)view.findViewById(ViewIds.buttonBar)).setDividerDrawable(divider);

        //Si hay botón izquierdo:
        if(leftListener != null) {
            //Agregar los estilos:
            CmTextButton leftButton = view.findViewById(ViewIds.leftButton);
            // Left and right buttons share the text size and differ only in background.
            leftButton.setBackgroundDrawable(bingoTheme.createBlueButton(false));
            leftButton.setTextProperties(size);
            leftButton.setVisibility(View.VISIBLE);
            //Escuchar por:
            leftButton.setOnClickListener(leftListener);
        }

        //Si hay botón derecho:
        if(rightListener != null) {
            CmTextButton rightButton = view.findViewById(ViewIds.rightButton);
            rightButton.setBackgroundDrawable(bingoTheme.createOrangeButton(false));
            rightButton.setTextProperties(size);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(rightListener);

            // Only the right button is made focusable.
            rightButton.setFocusable(true);
        }

        return view;
    }

    /** Permite asignar el escucha para el botón derecho.
     *
     * @param listener Escucha y función para manejar el escucha.
     */
    public void setRightListener(View.OnClickListener listener) {
        rightListener = listener;
    }

    /** Permite asignar el escucha para el botón izquierdo.
     *
     * @param listener Escucha y función para manejar el escucha.
     */
    public void setLeftListener(View.OnClickListener listener) {
        leftListener = listener;
    }
}
