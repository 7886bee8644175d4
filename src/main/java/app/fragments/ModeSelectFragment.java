/*
 * Shows the board-mode choice for the bingo type already stored on the game manager, using that
 * type's max number to pick the header title and the icons. Each of the three mode buttons sends
 * its click to onClick. onClick stores the chosen mode on the game manager, logs it tagged with
 * the bingo type key, and asks the host activity's OnModeSelectListener to open the next screen.
 * onAttach must run before any click, because that is where the listener is set.
 */
package app.fragments;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.ads.AdsManager;

import ui.BaseFragment;

import dalrovel.BoardType;

import com.dranorex.customapp.customviews.CmHeaderToolbar;
import com.dranorex.customapp.customviews.CmTextButton;

import app.bingo.events.BingoEvent;

import app.resources.ids.ColorIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import bingo.manager.BingoTheme;

public class ModeSelectFragment extends BaseFragment implements View.OnClickListener, AdsManager.InterstitialListener {

    private OnModeSelectListener listener;

    /**
     * Implemented by the host activity; this screen always passes request code 0 and an empty
     * bundle.
     */
    public interface OnModeSelectListener {
        void openNextScreen(Fragment fragment, int requestCode, Bundle args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time if the host lacks the callback, so a missing implementation
        // surfaces before any button is tapped.
        if (context instanceof OnModeSelectListener) {
            listener = (OnModeSelectListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only a max number of 75 selects the 75-ball title and icons. Any other value, such as
        // 90, gets the 90-ball variants.
        int bingoType = getGameManager().getBingoType().getMaxNumber();
        getFooterToolbar().hideItem("btnShare");
        getFooterToolbar().clearItems();
        CmHeaderToolbar header = getHeaderToolbar();
        header.setTitle(bingoType == 75 ? StringIds.CONFIG_BINGO_75 : StringIds.CONFIG_BINGO_90);
        header.setMainTitle(false);
        header.setSubtitle(null);
        // The navigation button is shown here, while the home screen hides it.
        header.showByTag("btnNavigation");
        header.hideByTag("btnPridaZa");
        View view = inflater.inflate(LayoutIds.L_MODAL_SELECT, container, false);

        BingoTheme theme = getBingoTheme();
        // The text scale is 0.04 of the base size, so a base size of 1000 gives 40; padding is a
        // third of the base unit, rounded down.
        int textSize = (int)(theme.getBaseSize() * 0.04);
        int paddingSize = theme.getBaseUnit();
        int buttonsInternalPadding = paddingSize / 3;

        GradientDrawable verticalDiv = new GradientDrawable();
        verticalDiv.setColor(getResources().getColor(ColorIds.menuDivider));
        verticalDiv.setSize(paddingSize, 0);
        LinearLayout buttonsPanel = view.findViewById(ViewIds.L_MODAL_SELECT_VB);
        buttonsPanel.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        buttonsPanel.setDividerDrawable(verticalDiv);

        View boardAndCards = buttonsPanel.findViewById(ViewIds.BUTTON_BOARD_CARDS);
        boardAndCards.setBackgroundDrawable(theme.createPressedButton());
        boardAndCards.setPadding(buttonsInternalPadding, buttonsInternalPadding, buttonsInternalPadding, buttonsInternalPadding);
        // All three mode buttons share this fragment's onClick, which tells them apart by view id.
        boardAndCards.setOnClickListener(this);
        View board = buttonsPanel.findViewById(ViewIds.BUTTON_BOARD);
        board.setBackgroundDrawable(theme.createPressedButton());
        board.setPadding(buttonsInternalPadding, buttonsInternalPadding, buttonsInternalPadding, buttonsInternalPadding);
        board.setOnClickListener(this);
        View cards = buttonsPanel.findViewById(ViewIds.BUTTON_CARDS);
        cards.setBackgroundDrawable(theme.createPressedButton());
        cards.setPadding(buttonsInternalPadding, buttonsInternalPadding, buttonsInternalPadding, buttonsInternalPadding);
        cards.setOnClickListener(this);

        int boardAndCards_Icon = bingoType == 75 ? DrawableIds.BUTTON_BOARD_CARDS_ICON : DrawableIds.BUTTON_BOARD_CARDS_ICON_9;
        int board_Icon = bingoType == 75 ? DrawableIds.BUTTON_BOARD_ICON : DrawableIds.BUTTON_BOARD_ICON_9;
        int cards_Icon = bingoType == 75 ? DrawableIds.BUTTON_CARDS_ICON : DrawableIds.BUTTON_CARDS_ICON_9;

        ImageView img = boardAndCards.findViewById(ViewIds.BUTTON_BOARD_CARDS_IMG);
        img.setImageDrawable(getResources().getDrawable(boardAndCards_Icon));
        img = board.findViewById(ViewIds.BUTTON_BOARD_IMG);
        img.setImageDrawable(getResources().getDrawable(board_Icon));
        img = cards.findViewById(ViewIds.BUTTON_CARDS_IMG);
        img.setImageDrawable(getResources().getDrawable(cards_Icon));

        CmTextButton cmtxtbtn;
        cmtxtbtn = boardAndCards.findViewById(ViewIds.BUTTON_BOARD_CARDS_TEXT);
        cmtxtbtn.setTextProperties(textSize);
        cmtxtbtn = board.findViewById(ViewIds.BUTTON_BOARD_TEXT);
        cmtxtbtn.setTextProperties(textSize);
        cmtxtbtn = cards.findViewById(ViewIds.BUTTON_CARDS_TEXT);
        cmtxtbtn.setTextProperties(textSize);

        return view;
    }

    @Override
    public void onInterstitialNotShown() {

    }

    @Override
    public void onInterstitialFailed()
    {

    }

    @Override
    public void onInterstitialShown()
    {

    }

    @Override
    public void onInterstitialAdClosed()
    {

    }

    @Override
    public Context getContext()
    {
        return super.getContext();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Registers through the base-class helper each time a view is created.
        registerInterstitialListener(this);
    }

    @Override
    public void onClick(View v) {

        Bundle bundle = new Bundle();

        Bundle bundleLog = new Bundle();
        // Each mode event records the key of the bingo type it was chosen for.
        bundleLog.putString("bingo_type", getGameManager().getBingoType().getKey());

        // Stays 0 for every button; this screen has no other request code.
        int callbackCode = 0;

        int id = v.getId();
        if (id == ViewIds.BUTTON_BOARD_CARDS)
        {
            getGameManager().setGameMode(BoardType.BOARD_AND_CARDS);
            logEvent(BingoEvent.CONFIG_BOARD_CARDS, bundleLog);
        }
        else if (id == ViewIds.BUTTON_BOARD)
        {
            getGameManager().setGameMode(BoardType.BINGO_BOARD);
            logEvent(BingoEvent.CONFIG_BOARD, bundleLog);
        }
        else if (id == ViewIds.BUTTON_CARDS)
        {
            getGameManager().setGameMode(BoardType.PLAYER_CARDS);
            logEvent(BingoEvent.CONFIG_CARDS, bundleLog);
        }

        // Must run after setGameMode so the next screen sees the chosen board type.
        listener.openNextScreen(this, callbackCode, bundle);
    }

}
