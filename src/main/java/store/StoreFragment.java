/*
 * Builds a scrolling screen of every dealt strip, with each card drawn in choose mode, and keeps
 * the game manager's picked cards in step with the taps. onCreateView deals anew each time it
 * runs. Each tap goes through isCardMarked, which toggles the card in the game manager and
 * refreshes the picked count and the Next button. Next hands control to the host through
 * StoreListener. The shared header and footer are filled when the view is created and emptied when
 * it is destroyed.
 */
package store;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dranorex.customapp.customviews.CmFooterToolbar;
import com.dranorex.customapp.customviews.CmHeaderToolbar;
import com.dranorex.customapp.customviews.CmImageButton;

import java.util.List;

import app.bingo.card.BingoCardView;
import app.card.BaseCard;
import app.resources.ids.DrawableIds;
import app.resources.ids.StringIds;
import ui.BaseFragment;
import bingo.manager.GameManager;
import bingo.model.GameType;

/**
 * Lets the player pick cards by hand from the strips the game manager deals: every game of the
 * series is one strip (three 75-ball cards side by side, or six 90-ball tickets one under the
 * other). A tap on a card picks it or puts it back, shown by its check mark; Next goes on with the
 * picked cards, which are then the game manager's cards.
 */
public class StoreFragment extends BaseFragment implements BingoCardView.CardFilter, View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach, so Next can only report to the host while the
     * fragment is attached.
     */
    private StoreListener listener;
    private CmImageButton nextButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement StoreListener, as the other setup screens require of theirs.
        if (context instanceof StoreListener) {
            listener = (StoreListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement StoreListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        GameManager game = getGameManager();
        // Read once; it decides both the direction of each strip and whether a strip gets its own
        // sideways scroller.
        GameType gameType = game.getBingoType();

        // A fresh deal: no card is picked yet.
        game.prepareSeries();
        game.dealStrips();
        // Read after dealing, so the list holds the strips just dealt; each element is itself a
        // list of cards.
        List strips = game.getShuffledStrips();
        // The card frames drawn for picking, one per ball colour.
        game.loadDrawables(context);

        CmHeaderToolbar header = getHeaderToolbar();
        header.setTitle(StringIds.store_title);
        header.setMainTitle(false);
        header.showByTag("btnNavigation");
        header.hideByTag("btnPridaZa");

        CmFooterToolbar footer = getFooterToolbar();
        footer.clearItems();
        nextButton = new CmImageButton(context);
        nextButton.setContentDescription("btnPlayCards");
        nextButton.setImageResource(DrawableIds.ic_next);
        nextButton.setOnClickListener(this);
        footer.putView(nextButton);
        // Must come after nextButton is created, because updatePicked enables or disables it.
        updatePicked();

        LinearLayout stripList = new LinearLayout(context);
        stripList.setOrientation(LinearLayout.VERTICAL);
        for (Object strip : strips) {
            LinearLayout stripView = new LinearLayout(context);
            // 75-ball strips lie in a row and 90-ball strips in a column; any type other than
            // BINGO_75 takes the vertical path.
            stripView.setOrientation(gameType.equals(GameType.BINGO_75) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            for (Object card : (List) strip) {
                BingoCardView cardView = new BingoCardView(context, gameType);
                cardView.bindCard((BaseCard) card, BingoCardView.CardMode.CHOOSE);
                cardView.setListener(this);
                // Relies on loadDrawables having run above.
                cardView.setBackgroundDrawable(game.getDrawable((BaseCard) card));
                // A gap of a twentieth of a card around each card.
                int gap = cardView.getCardWidth() / 20;
                // With a 400 px wide card the gap is 400 / 20 = 20 px on every side, so each card
                // takes 440 px along a horizontal strip.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cardView.getCardWidth(), cardView.getCardHeight());
                params.setMargins(gap, gap, gap, gap);
                stripView.addView(cardView, params);
            }
            // Only the horizontal 75-ball strip is wrapped in a sideways scroller; vertical
            // 90-ball strips scroll with everything else in the outer ScrollView.
            if (gameType.equals(GameType.BINGO_75)) {
                HorizontalScrollView row = new HorizontalScrollView(context);
                row.addView(stripView);
                stripList.addView(row);
            } else {
                stripList.addView(stripView);
            }
        }
        // A ScrollView takes a single child, so all the strips share one vertical LinearLayout.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(stripList);
        return scroll;
    }

    /**
     * Called by a card when it is tapped: the card is picked, or put back when it was picked.
     */
    @Override
    public boolean isCardMarked(BaseCard card) {
        // Each call changes the pick, so it must run once per tap. The flag returned is the card's
        // new state, true when the card is now picked, and the view shows it as the check mark.
        boolean picked = getGameManager().toggleCard(card);
        updatePicked();
        return picked;
    }

    // Next is enabled while at least one card is picked; the subtitle counts the picked cards.
    private void updatePicked() {
        // The game manager's cards are the picked ones. With 0 picked, Next is disabled; with 2
        // picked, Next is enabled and the subtitle is formatted with 2.
        int picked = getGameManager().getCards().size();
        nextButton.setEnabled(picked > 0);
        getHeaderToolbar().setSubtitle(getResources().getString(StringIds.store_picked, picked));
    }

    @Override
    public void onClick(View view) {
        // Only the Next button reacts; any other view that reports a click here is ignored.
        if (view == nextButton) {
            listener.onManualCardsPicked();
        }
    }

    @Override
    public void onDestroyView() {
        // The header and footer are shared: take this screen's count and button away again.
        getHeaderToolbar().setSubtitle(null);
        getFooterToolbar().clearItems();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer refers to the activity after it detaches.
        listener = null;
    }

    /**
     * Implemented by the host activity; onAttach throws if the host does not implement it.
     */
    public interface StoreListener {
        void onManualCardsPicked();
    }
}
