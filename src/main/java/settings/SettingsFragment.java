/*
 * Builds a settings dialog with five pickers (ball speed, automatic mode, line count, sound,
 * language), each preselected from the value saved in PurchaseStore or, for language, from the
 * SoundManager config. Each picker's listener writes its new choice back to the store as soon as
 * it changes, so there is no save step when the dialog closes. Only the speed choice is also
 * pushed into the running game through GameManager. A language change relabels this dialog through
 * onConfigurationChanged and then detaches and reattaches the target fragment so the screen
 * underneath is rebuilt in the new language.
 */
package settings;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.bingo.BingoSpeed;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import bingo.game.LineCount;
import bingo.manager.BingoTheme;
import bingo.manager.GameManager;

import com.dranorex.customapp.customviews.CmObjectPicker;
import com.dranorex.customapp.customviews.CmTextView;

import db.PurchaseStore;

import base.ConfirmDialog;

import preferences.LanguageOption;
import preferences.OnOffOption;

import sound.SoundManager;

/**
 * Cajita de dialogo que muestra los diferentes ajustes del juego.
 */
public class SettingsFragment extends ConfirmDialog {
    /**
     * Used by the language listener to rebuild the screen that opened the dialog after the
     * language changes.
     */
    static void refreshFragment(SettingsFragment fragment) {
        fragment.refreshTargetFragment();
    }

    /**
     * Builds layout params for a spacer row: it starts at column 0 and spans 3 columns, has a
     * fixed width of 0x14 (20), and its height equals the padding passed in. For example, a base
     * unit of 30 gives a padding of 10, so each spacer row is 10 high.
     */
    private GridLayout.LayoutParams createRowParams(int padding) {
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.columnSpec = GridLayout.spec(0, 3);
        layoutParams.width= 0x00000014;
        layoutParams.height = padding;

        return layoutParams;
    }

    /**
     * Detaching and then attaching the target fragment in one transaction destroys and recreates
     * its view, which reloads its strings in the current language.
     */
    private void refreshTargetFragment() {
        androidx.fragment.app.Fragment target = getTargetFragment();
        FragmentActivity fa = getActivity();

        // Nothing is refreshed unless both references are non-null.
        if(target != null && fa != null) {
            FragmentTransaction ft = fa.getSupportFragmentManager().beginTransaction();
            ft.detach(target);
            ft.attach(target);
            ft.commit();
        }
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        PurchaseStore store = PurchaseStore.getInstance();
        GameManager gameManager = GameManager.getInstance();

        // Title and content layout are set before super.onCreateView, because the view it returns
        // is then searched for the pickers, labels and spacers of that layout.
        setTitle(StringIds.settingsTitle);
        setContentLayout(LayoutIds.settingsDialog);

        BingoTheme bingoTheme = BingoTheme.getInstance();
        // One padding value is shared by every picker and label, so labels and pickers start at
        // the same inset.
        int padding = bingoTheme.getBaseUnit() / 3;

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // This single array of on/off items is given to both the automatic-mode picker and the
        // sound picker.
        CmObjectPicker.PickerItem[] onOffItems = CmObjectPicker.PickerItem.wrapAll(OnOffOption.values());
        int defaultItem = 0;

        CmObjectPicker.PickerItem[] speedItems = CmObjectPicker.PickerItem.wrapAll(BingoSpeed.values());
        //Obtener el valor guardado en los ajustes.
        Object currentValue = BingoSpeed.fromDuration(store.getLong(GameSetting.WAIT_TIME_BETWEEN_BALLS));
        //Seleccionar el tiempo dentro de los items.
        defaultItem = 0;

        // Finds the index of the item equal to the saved speed. If nothing matches, defaultItem
        // stays 0 and the first speed is shown.
        for(int i = 0; i < speedItems.length; i++) {
            if(currentValue.equals(speedItems[i].getValue())) {
                defaultItem = i;
                break;
            }
        }

        //Establecer la rapidez del juego:
        CmObjectPicker picker = view.findViewById(ViewIds.speedPicker);
        picker.setItems(speedItems);
        picker.setCurrentItem(defaultItem);
        picker.setPadding(padding, 0, 0, 0);
        // A speed change is saved and also applied to the current game at once. The other pickers
        // only store their value.
        picker.setOnItemChangedListener(new CmObjectPicker.OnItemChangedListener() {
            @Override
            public void onItemChanged(CmObjectPicker picker, CmObjectPicker.PickerItem newItem) {
                BingoSpeed speed = (BingoSpeed)newItem.getValue();

                long wait = speed.getDuration();
                //Guardar en el sistema
                store.putLong(GameSetting.WAIT_TIME_BETWEEN_BALLS, wait);
                //Aplicar al juego actual
                gameManager.setWaitTime(wait);
            }
        });

        // currentValue is reused for each setting. A stored boolean is mapped to the matching
        // on/off option, and the loop below picks that option's index, or 0 if none matches.
        currentValue = OnOffOption.fromValue(store.getBoolean(GameSetting.AUTOMATIC_MODE));
        //Seleccionar el valor actual dentro de los items.
        defaultItem = 0;

        for(int i = 0; i < onOffItems.length; i++) {
            if(currentValue.equals(onOffItems[i].getValue())) {
                defaultItem = i;
                break;
            }
        }

        //Establecer el modo automático:
        picker = view.findViewById(ViewIds.automaticModePicker);
        picker.setItems(onOffItems);
        picker.setCurrentItem(defaultItem);
        picker.setPadding(padding, 0, 0, 0);
        picker.setOnItemChangedListener(new CmObjectPicker.OnItemChangedListener() {
            @Override
            public void onItemChanged(CmObjectPicker picker, CmObjectPicker.PickerItem newItem) {
                boolean enable = ((OnOffOption)newItem.getValue()).isEnabled();

                //Guardar en el sistema
                store.putBoolean(GameSetting.AUTOMATIC_MODE, enable);
            }
        });

        // The saved LAST_BALLS count is converted to a LineCount, and its index is searched for
        // the same way as the other settings.
        CmObjectPicker.PickerItem[] lineCount = CmObjectPicker.PickerItem.wrapAll(LineCount.values());
        Object currentCount = LineCount.fromCount(store.getInt(GameSetting.LAST_BALLS));
        //Seleccionar el valor actual dentro de los items.
        defaultItem = 0;

        for(int i = 0; i < lineCount.length; i++) {
            if(currentCount.equals(lineCount[i].getValue())) {
                defaultItem = i;
                break;
            }
        }

        //Establecer las líneas:
        picker = view.findViewById(ViewIds.lastBallsPicker);
        picker.setItems(lineCount);
        picker.setCurrentItem(defaultItem);
        picker.setPadding(padding, 0, 0, 0);
        picker.setOnItemChangedListener(new CmObjectPicker.OnItemChangedListener() {
            @Override
            public void onItemChanged(CmObjectPicker picker, CmObjectPicker.PickerItem newItem) {
                // Only the numeric count is stored, not the LineCount item.
                int lines = ((LineCount)newItem.getValue()).getCount();
                //Guardar el valor en la estructura de ajustes dinamicos.
                store.putInt(GameSetting.LAST_BALLS, lines);
            }
        });

        // Sound is read back from SOUND_ENABLED alone, although a change writes two keys.
        currentValue = OnOffOption.fromValue(store.getBoolean(GameSetting.SOUND_ENABLED));
        //Seleccionar el valor actual dentro de los items.
        defaultItem = 0;

        for (int i = 0; i < onOffItems.length; i++) {
            if (currentValue.equals(onOffItems[i].getValue())) {
                defaultItem = i;
                break;
            }
        }

        //Establecer el sonido:
        picker = view.findViewById(ViewIds.soundPicker);
        picker.setItems(onOffItems);
        picker.setCurrentItem(defaultItem);
        picker.setPadding(padding, 0, 0, 0);
        picker.setOnItemChangedListener(new CmObjectPicker.OnItemChangedListener() {
            @Override
            public void onItemChanged(CmObjectPicker picker, CmObjectPicker.PickerItem newItem) {
                boolean enable = ((OnOffOption) newItem.getValue()).isEnabled();

                //Guardar en el sistema
                store.putBoolean(GameSetting.SOUND_ENABLED, enable);
                // The in-game sound flag is kept equal to the general one on every change.
                store.putBoolean(GameSetting.SOUND_ENABLED_INGAME, enable);
            }
        });

        CmObjectPicker.PickerItem[] langItems = CmObjectPicker.PickerItem.wrapAll(LanguageOption.values());
        // The current language comes from the SoundManager config rather than from the store. The
        // listener below writes both, so they stay in step after a change made here.
        currentValue = LanguageOption.fromCode(SoundManager.getInstance().getConfig().getLanguage());
        //Seleccionar el valor actual dentro de los items.
        defaultItem = 0;

        for (int i = 0; i < langItems.length; i++) {
            if (currentValue.equals(langItems[i].getValue())) {
                defaultItem = i;
                break;
            }
        }

        //Establecer el lenguage:
        picker = view.findViewById(ViewIds.languagePicker);
        picker.setItems(langItems);
        picker.setCurrentItem(defaultItem);
        picker.setPadding(padding, 0, 0, 0);
        picker.setOnItemChangedListener(new CmObjectPicker.OnItemChangedListener() {
            @Override
            public void onItemChanged(CmObjectPicker picker, CmObjectPicker.PickerItem newItem) {
                LanguageSetting language = ((LanguageOption) newItem.getValue()).getLanguage();

                //Enviar el cambio de lenguage al sonido:
                Context context = getContext();

                // If the dialog is no longer attached, getContext() returns null and the sound
                // language is not switched. The game config and the stored code are still updated.
                if(context != null) {
                    SoundManager.getInstance().setLanguage(language, context);
                }
                //Cambia la configuración en GameManager
                gameManager.applyConfig(language);
                //Guardar en el sistema
                store.putString(GameSetting.LANGUAGE, language.getLocale().getLanguage());

                // Labels are reset in the new language, then the screen below is rebuilt.
                onConfigurationChanged(getResources().getConfiguration());
                // The order matters: the resources must already reflect the new language before
                // the labels are reset and the target fragment is rebuilt.
                refreshFragment(SettingsFragment.this);
            }
        });

        //ESTABLECER LA ALINEACIÓN DEL PADDING PARANO DESCUADRAR CON LOS SELECTORES:
        view.findViewById(ViewIds.speedLabel).setPadding(padding, 0, 0, 0);
        // Labels get the same left padding as their pickers so both columns line up.
        view.findViewById(ViewIds.automaticModeLabel).setPadding(padding, 0, 0, 0);
        view.findViewById(ViewIds.lastBallsLabel).setPadding(padding, 0, 0, 0);
        view.findViewById(ViewIds.soundLabel).setPadding(padding, 0, 0, 0);
        view.findViewById(ViewIds.languageLabel).setPadding(padding, 0, 0, 0);
        view.findViewById(ViewIds.footerLabel).setPadding(padding, 0, 0, 0);
        //ESTABLECER EL ALTO DE LAS FILAS:
        view.findViewById(ViewIds.speedSpacer).setLayoutParams(createRowParams(padding));
        // Every spacer gets its own params object from createRowParams, because one LayoutParams
        // instance should not be shared between views.
        view.findViewById(ViewIds.automaticModeSpacer).setLayoutParams(createRowParams(padding));
        view.findViewById(ViewIds.lastBallsSpacer).setLayoutParams(createRowParams(padding));
        view.findViewById(ViewIds.soundSpacer).setLayoutParams(createRowParams(padding));
        view.findViewById(ViewIds.languageSpacer).setLayoutParams(createRowParams(padding));

        // Cancel only closes the dialog. Every choice has already been saved by its picker
        // listener.
        setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // getView() is null before onCreateView and after the view is destroyed, so in those cases
        // nothing is relabelled.
        View view = getView();

        if (view != null) {
            //ACTUALIZAR EL TITULO DE LA VENTANA:
            setTitle(StringIds.settingsTitle);
            //Obtener la vista base:
            CmTextView textView = view.findViewById(ViewIds.speedLabel);
            // Each label is reset from its string id, so it picks up the current locale.
            textView.setText(StringIds.speedLabelText);
            textView = view.findViewById(ViewIds.automaticModeLabel);
            textView.setText(StringIds.automaticModeLabelText);
            textView = view.findViewById(ViewIds.lastBallsLabel);
            textView.setText(StringIds.lastBallsLabelText);
            textView = view.findViewById(ViewIds.soundLabel);
            textView.setText(StringIds.soundLabelText);
            textView = view.findViewById(ViewIds.languageLabel);
            textView.setText(StringIds.languageLabelText);
            textView = view.findViewById(ViewIds.footerLabel);
            textView.setText(StringIds.footerLabelText);

            CmObjectPicker picker = view.findViewById(ViewIds.speedPicker);
            // Re-applies each picker's current index, which keeps the same selection. Only the
            // speed, automatic-mode and sound pickers are re-applied here; the line-count and
            // language pickers are not.
            picker.setCurrentItem(picker.getCurrentIndex());
            picker = view.findViewById(ViewIds.automaticModePicker);
            picker.setCurrentItem(picker.getCurrentIndex());
            picker = view.findViewById(ViewIds.soundPicker);
            picker.setCurrentItem(picker.getCurrentIndex());
        }
    }
}
