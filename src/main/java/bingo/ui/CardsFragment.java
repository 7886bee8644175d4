/*
 * Shows a screen for choosing how many cards to play, as a grid of seven image cells sized from
 * the card artwork for the current game type. Taps go to the hosting activity, which must
 * implement CardsQuantityListener: the first six cells report quantities 1 to 6 and the last one
 * confirms. Creating the view also resets the header and footer toolbars, starts loading an
 * interstitial ad and asks the game manager to prepare the series.
 */
package bingo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dranorex.customapp.customviews.CmGridView;
import com.dranorex.customapp.customviews.CmHeaderToolbar;

import app.ads.AdsManager;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import ui.BaseFragment;

import bingo.model.GameType;

public class CardsFragment extends BaseFragment implements AdsManager.InterstitialListener
{
  private View rootView;
  private CardsQuantityListener listener;
  private GameType gameType;

  @Override
  public void onInterstitialNotShown() {}

  @Override
  public void onInterstitialFailed() {}

  @Override
  public void onInterstitialAdClosed() {}

  @Override
  public void onInterstitialShown() {}

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    // Fails fast at attach time when the host cannot receive the selection callbacks.
    if ((context instanceof CardsQuantityListener)) this.listener = ((CardsQuantityListener)context);
    else
      throw new RuntimeException(context.toString() + " must implement CardsQuantitySelectionListener");
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The game type is read once here, so setupGrid and the adapter use the type that is current
    // at creation.
    this.gameType = getGameManager().getBingoType();
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(LayoutIds.fragment_cards_quantity, container, false);

    int padding = getBingoTheme().getBaseUnit();
    // With a base unit of 20, padding is 20 on the sides and 10 on top, and the bottom is 10 in
    // landscape or 20 otherwise.
    rootView.setPadding(padding, padding / 2, padding, getBingoTheme().isLandscape() ? padding / 2 : padding);

    // The shared footer still holds the previous screen's Next button.
    getFooterToolbar().clearItems();
    CmHeaderToolbar header = getHeaderToolbar();
    header.setTitle(StringIds.cards_quantity_title);
    header.showByTag("btnNavigation");
    header.hideByTag("btnPridaZa");
    header.removeByTag("btnHome");

    getAdsManager().loadInterstitial(getContext());
    getGameManager().prepareSeries();
    setupGrid();

    return rootView;
  }

  private void setupGrid()
  {
    if (rootView != null) {
      // The card bitmap's own size becomes the cell size, so the grid scales with the artwork.
      int cardResId = gameType.equals(GameType.BINGO_75) ? DrawableIds.card_75 : DrawableIds.card_90;
      BitmapDrawable cardDrawable = (BitmapDrawable)getResources().getDrawable(cardResId);
      Bitmap cardBitmap = cardDrawable.getBitmap();

      int cellHeight = cardBitmap.getHeight();
      int cellWidth = cardBitmap.getWidth();

      // Spacing derives from the bitmap width: a 200-pixel-wide card gives 20 pixels between cells
      // and 40 pixels of grid padding on each side.
      int verticalSpace = (int)(0.1F * cellWidth);
      int horizontalSpace = (int)(0.2F * cellWidth);
      CardImageAdapter adapter = new CardImageAdapter(getActivity(), gameType);
      final CmGridView grid = rootView.findViewById(ViewIds.cards_quantity_grid);

      grid.setBackgroundDrawable(getBingoTheme().createBoardBackground(getContext()));
      grid.setAdapter(adapter);
      grid.setItemSize(cellWidth, cellHeight);
      grid.setVerticalSpacing(verticalSpace);
      grid.setHorizontalSpacing(verticalSpace);
      grid.setPadding(horizontalSpace, horizontalSpace, horizontalSpace, horizontalSpace);

      grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        @Override
        public void onItemClick(AdapterView adapterView, View view, int index, long id)
        {
          // Positions are zero-based, so with seven cells tapping index 2 selects 3 cards, while
          // index 6 gives 7, equal to the count, and confirms.
          int quantity = index + 1;
          // The last cell confirms the selection instead of choosing a quantity
          boolean lastSelected = quantity == grid.getAdapter().getCount();

          if (lastSelected) {
            CardsFragment.this.listener.onCardsQuantityConfirmed();
          }
          else
            CardsFragment.this.listener.onCardsQuantitySelected(quantity);
        }
      });
    }
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    // Cleared on detach so the fragment keeps no reference to its former host.
    this.listener = null;
  }

  @Override
  public Context getContext() {
    return super.getContext();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Registers once the view exists; the four interstitial callbacks here do nothing.
    registerInterstitialListener(this);
  }

  public static abstract interface CardsQuantityListener
  {
    public abstract void onCardsQuantitySelected(int quantity);

    public abstract void onCardsQuantityConfirmed();
  }
}
