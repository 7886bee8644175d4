/*
 * Shows a grid of bingo pattern cards for the player to pick from before moving on. onCreateView
 * sets up the toolbars and derives spacing and padding from the screen width. It then sizes the
 * grid with computeColumns, which also leaves the list width in cardWidth, and builds the adapter.
 * Each selection change enables the next button only while some card is selected, and pressing it
 * saves the selection to the game manager and asks the host captured in onAttach to open the next
 * screen.
 */
package app.bingo.cards;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranorex.customapp.customviews.CmFooterToolbar;
import com.dranorex.customapp.customviews.CmHeaderToolbar;
import com.dranorex.customapp.customviews.CmImageButton;

import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import app.ads.AdsManager;
import ui.BaseFragment;
import app.bingo.cardlist.PatternCardAdapter;
import app.bingo.cardlist.SelectionListener;
import app.card.CardEntry;
import app.ui.TopSpacingDecoration;
import app.android.util.ArrayUtils;
import bingo.manager.BingoTheme;
import bingo.model.GameType;

import java.util.ArrayList;
import java.util.List;

public class CardSelectFragment extends BaseFragment implements View.OnClickListener, SelectionListener, AdsManager.InterstitialListener {

    private OnNavigateListener listener;
    private PatternCardAdapter adapter;
    private CmImageButton nextButton;
    /**
     * availableWidth, spacing and padding are set in onCreateView before computeColumns reads
     * them; cardWidth is written by computeColumns and later becomes the list's width.
     */
    private int cardWidth,spacing,padding,availableWidth;

    // Finds the largest column count whose total width fits the available width.
    private int computeColumns(int patternSize) {

        BingoTheme bingoTheme = getBingoTheme();

        int singlePatternSize = bingoTheme.getTitleSize();

        int verticalSpacingEdge = bingoTheme.getLargeTextSize(singlePatternSize);

        int patternSpacing = (int)bingoTheme.getLineSpacing(singlePatternSize);

        int linesThickness = bingoTheme.getRowWidth(singlePatternSize,patternSize);

        // One card's width is the edge size on both sides, plus the row width for the pattern
        // size, plus line spacing on both sides.
        int patternSingleWidth = (verticalSpacingEdge + verticalSpacingEdge + linesThickness) + (patternSpacing + patternSpacing);

        // Upper bound that ignores the gaps between cards: availableWidth 1000, padding 30 and a
        // card width of 200 give 940 / 200 = 4.
        int optimalColumnCount = (availableWidth - (padding * 2)) / patternSingleWidth;

        int columnCount = optimalColumnCount;

        while (columnCount > 0) {
            // Each pass stores the candidate total in cardWidth, so the field ends with the width
            // of the count returned. With spacing 20, four columns give 800 + 60 + 60 = 920, which
            // fits 940; with spacing 40 they give 980, so three (740) is used.
            cardWidth = (patternSingleWidth * columnCount) + (padding * 2) + (spacing * (columnCount - 1));
            if ((availableWidth - (padding  * 2)) >= cardWidth) {
                break;
            }
            columnCount --;
        }

        // If not even one column fits, or the estimate was not positive, the plain division result
        // is returned.
        return columnCount > 0  ? columnCount : optimalColumnCount;
    }

    /**
     * Keeps the adapter's cards whose isSelected is true, in adapter order, and is empty when none
     * is selected. It reads the adapter, so it only works between onCreateView and onDestroyView.
     */
    private List<CardEntry> getSelectedCards() {

        List<CardEntry> cardEntries = adapter.getPatterns();

        List<CardEntry> selectedList = new ArrayList<>();

        for (int i=0,iSize = cardEntries.size();i<iSize;i++) {
            if (cardEntries.get(i).isSelected()) {
                selectedList.add(cardEntries.get(i));
            }
        }

        return selectedList;
    }


    public void onCardsReset() {

    }

    @Override
    public void onCountChanged(int count) {

    }

    public void onCardsLoaded() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement OnNavigateListener or this throws a RuntimeException; onDetach clears
        // the reference again.
        if (context instanceof OnNavigateListener) {
            listener = (OnNavigateListener)context;
        }
        else    throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        GameType gameType   = getGameManager().getBingoType();

        boolean isTelevision = ArrayUtils.isTelevision(getActivity());

        CmFooterToolbar cmFooterToolbar = getFooterToolbar();
        cmFooterToolbar.clearItems();


        CmHeaderToolbar cmHeaderToolbar = getHeaderToolbar();
        cmHeaderToolbar.setTitle(StringIds.card_select_title);
        cmHeaderToolbar.setMainTitle(false);
        cmHeaderToolbar.setSubtitle(null);
        cmHeaderToolbar.showByTag("btnNavigation");
        cmHeaderToolbar.hideByTag("bsCoins");


        BingoTheme bingoTheme = getBingoTheme();

        int viewSpacing = bingoTheme.getBaseUnit();

        int extraPadding = bingoTheme.getShadowSize();

        int recyclerPadding = viewSpacing / 2;

        View contentView = inflater.inflate(LayoutIds.fragment_card_select,container,false);
        contentView.setPadding(viewSpacing,recyclerPadding,viewSpacing,0);

        availableWidth  = bingoTheme.getScreenWidth();

        // The gap between cards is 2.09% of the screen width, truncated, so a 1080-pixel screen
        // gives 22; padding adds the shadow size to it.
        spacing = (int)(availableWidth * 0.0209f);
        padding = spacing + extraPadding;

        // Nine unless the game is BINGO_75, which uses five; the size changes the row width that
        // computeColumns measures.
        int patternSize = 9;

        int columns;

        if (gameType.equals(GameType.BINGO_75)) {
            patternSize    = 5;
            cmHeaderToolbar.showByTag("btnPridaZa");
            columns         = computeColumns(patternSize);
        }
        else {
            cmHeaderToolbar.hideByTag("btnPridaZa");
            columns         = computeColumns(patternSize);
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),columns);

        nextButton = new CmImageButton(getContext());
        nextButton.setContentDescription("btnNext");
        nextButton.setImageResource(DrawableIds.ic_next);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        cmFooterToolbar.putView(nextButton);


        adapter = new PatternCardAdapter(getContext(),this,gameType,false);

        RecyclerView recyclerView = contentView.findViewById(ViewIds.card_list);
        recyclerView.setBackgroundDrawable(bingoTheme.createBoardBackground(getContext()));
        recyclerView.setPadding(padding,padding,extraPadding,padding);
        // Relies on the cardWidth left by the computeColumns call above, so that call must come
        // first.
        recyclerView.getLayoutParams().width = cardWidth;
        recyclerView.addItemDecoration(new TopSpacingDecoration(spacing,columns));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Must run after nextButton and the adapter exist, because it reads both; it sets the
        // button from the initial selection.
        onSelectionChanged();

        if (isTelevision) {
            recyclerView.requestFocus();
        }

        return contentView;
    }

    @Override
    public void onDestroyView() {
        adapter.stopAnimating();
        adapter.releaseViews();
        // adapter is null afterwards; anything that uses it must wait for onCreateView to build a new one.
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host captured in onAttach, so the detached fragment keeps no reference to it.
        listener = null;
    }

    @Override
    public void onPause() {
        // Paired with onResume, which restarts the adapter's animation.
        adapter.stopAnimating();
        super.onPause();
    }

    public void onAnimationFinished() {

    }

    @Override
    public void onSelectionChanged() {
        if (getSelectedCards().isEmpty()) {
            nextButton.setEnabled(false);
        }
        else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.startAnimating();
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerInterstitialListener(this);
    }

    public void onCardClicked(int position) {

    }

    @Override
    public void onClick(View view) {
        // Saves the selection before navigating, then passes destination id 0 and this fragment's
        // own arguments.
        if (view.getId() == nextButton.getId()) {
            getGameManager().setPatterns(getSelectedCards());
            listener.openNextScreen(this,0,getArguments());
        }
    }

    @Override
    public void onInterstitialAdClosed() {

    }

    /**
     * Host callback for leaving this screen; this fragment passes itself as the source.
     */
    public interface OnNavigateListener {
        void openNextScreen(Fragment source, int destinationId, Bundle bundle);
    }
}
