/*
 * Runs the main menu screen: a fragment container between header and footer toolbars, a banner ad
 * area, a coin balance view, and header buttons for the pattern designer and for buying ad
 * removal. Menu fragments report back through listener callbacks, chiefly openNextScreen, which
 * picks the next fragment from the sending fragment's class, the game manager's mode and
 * ArrayUtils.isTablet. Leaving for the board or player activity always goes through
 * openActivityGated, which may wait for a dismiss callback from the game manager before starting
 * it. Analytics events are sent with bundles that describe the chosen game.
 */
package com.dranorex.bingosetcore;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.ads.AdsManager;
import analytics.AnalyticsEvent;
import billing.BillingBase;
import app.bingo.cards.CardSelectFragment;
import base.BaseGameActivity;
import common.CoinsView;
import base.ConfirmDialog;
import common.InventoryListener;
import app.bingo.events.BingoEvent;
import app.fragments.HomeFragment;
import app.fragments.ModeSelectFragment;
import dalrovel.BoardType;
import app.pridaza.PridaZaFragment;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import bingo.ui.CardsFragment;
import store.StoreFragment;
import ui.BaseFragment;
import app.ui.DismissListener;
import app.android.util.ArrayUtils;

import com.dranorex.bingosetcore.hostside.BingoBoardActivity;
import com.dranorex.bingosetcore.playerside.BingoPlayerActivity;
import com.dranorex.customapp.customviews.CmFooterToolbar;
import com.dranorex.customapp.customviews.CmHeaderToolbar;
import com.dranorex.customapp.customviews.CmRectIButton;

public class RootActivity extends BaseGameActivity implements View.OnClickListener,
    HomeFragment.OnHomeListener,
    CardSelectFragment.OnNavigateListener, ModeSelectFragment.OnModeSelectListener,
    CardsFragment.CardsQuantityListener, StoreFragment.StoreListener, PridaZaFragment.PatternHost{
  /**
   * Assigned in loadBannerAd even when no ad is ready; the purchase listener hides and empties it,
   * so onCreate must call loadBannerAd before setupBillingHelper.
   */
  private LinearLayout bannerContainer;
  /**
   * Created in setupBillingHelper, used by the ad-free button's purchase() call and disposed in
   * onDestroy.
   */
  private BillingBase billingHelper;
  private CmRectIButton pridaZaButton;
  /**
   * Created in onCreate; adjustBalance and refresh use it without a null check, so they rely on
   * onCreate having run.
   */
  private CoinsView coinsView;
  private HomeFragment homeFragment;
  private ModeSelectFragment modeSelectFragment;
  /**
   * The CardsFragment and the CardSelectFragment are created on first use and then reused.
   */
  private CardsFragment cardsFragment;
  private CardSelectFragment cardSelectFragment;
  private StoreFragment storeFragment;
  /**
   * Created on the first pattern-designer click with this activity as host, then reused.
   */
  private PridaZaFragment pridaZaFragment;
  private boolean adsInitialized = false;

  /**
   * Runs only when the ads manager reports an ad ready: it reads the banner id from the manifest
   * meta-data key "BANNER_RootActivity", shows the banner, then preloads an interstitial and a
   * rewarded ad.
   */
  private void loadBannerAd() {
    bannerContainer = findViewById(ViewIds.BANNER_CONTAINER);
    AdsManager adsManager = getAdsManager();
    if(adsManager.isAdReady()){
      try{
        ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = app.metaData;
        final String bannerId = bundle.getString("BANNER_RootActivity");
        adsManager.showBanner(bannerContainer, this, bannerId, null);
        adsManager.loadInterstitial(this);
        adsManager.loadRewarded(this);
      } catch (PackageManager.NameNotFoundException e) {
        Log.e("RootActivity", "Error loading meta-data -> " + e.getMessage());
        e.printStackTrace();
      }
    }
  }

  /**
   * Only a successful ad-removal purchase changes the screen: ads are disabled, the banner is
   * hidden and emptied, and the header view tagged "btnADFree" is removed.
   */
  private void setupBillingHelper() {
    billingHelper = BillingBase.create(this, new InventoryListener(this){
      @Override
      public void onPurchaseResult(boolean adsRemoved) {
        super.onPurchaseResult(adsRemoved);
        if (adsRemoved) {
          getAdsManager().disableAds();
          bannerContainer.setVisibility(View.GONE);
          bannerContainer.removeAllViews();
          getHeaderToolbar().removeByTag("btnADFree");
          trackEvent(AnalyticsEvent.REMOVE_ADS_YES);
        }
      }

      // Setup completion is ignored here; billing is only used when the ad-free button calls
      // purchase().
      @Override public void onSetupFinished(boolean billConnect) {}
    });
    billingHelper.startSetup();
  }

  /**
   * The game manager is prepared before the intent starts. This activity is not finished, so it
   * stays beneath the new one.
   */
  private void startNewActivity(Class<?> cls){
    getGameManager().prepareForActivityChange();
    Intent intent = new Intent(RootActivity.this, cls);
    startActivity(intent);
    System.gc();
  }

  /**
   * The extra's key is the APP_OPEN event description, the same key SplashScreen.launchGame sets;
   * removing it means a later call on this same intent does not send the event again.
   */
  private void handleAppOpenIntent() {
    Bundle intentExtras = getIntent().getExtras();
    AnalyticsEvent event = AnalyticsEvent.APP_OPEN;
    if(intentExtras != null && intentExtras.containsKey(event.getDescription())){
      getIntent().removeExtra(event.getDescription());
      trackEvent(event);
    }
  }

  private void sendRecoverGame() {
    Bundle data = new Bundle();
    data.putString("bingo_type", getGameManager().getBingoType().getKey());
    data.putString("game_mode", getGameManager().getGameMode().name());
    trackEvent(BingoEvent.RECOVER_GAME, data);
  }

  private void sendStartBoard() {
    Bundle data = new Bundle();
    data.putString("patterns", getGameManager().getPatternsString());
    data.putString("bingo_type", getGameManager().getBingoType().getKey());
    trackEvent(BingoEvent.START_BOARD, data);
  }

  /**
   * APP_CLOSE is tracked when the dialog opens and APP_CLOSE_YES only when the user confirms. Yes
   * resets the engine and then finishes; no only dismisses. Its callers call it only while
   * HomeFragment is current.
   */
  private void showExitConfirm() {
    trackEvent(AnalyticsEvent.APP_CLOSE);
    final ConfirmDialog dialog = new ConfirmDialog();
    dialog.setTitle(getResources().getString(StringIds.EXIT_TITLE));
    dialog.setPositiveButton(StringIds.BUTTON_YES, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getGameManager().resetEngine();
        trackEvent(AnalyticsEvent.APP_CLOSE_YES);
        finish();
      }
    });
    dialog.setNegativeButton(StringIds.BUTTON_NO, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.setTargetFragment(homeFragment, 0);
    dialog.showDialog(getSupportFragmentManager());
  }

  /**
   * A board started from the menu is always a new game, so it uses request code 343.
   */
  private void openBingoBoard() {
    sendStartBoard();
    openActivityGated(BingoBoardActivity.class, 343);
  }

  // Request code 343 starts a new game, 303 resumes a recovered one
  private void openActivityGated(final Class<?> cls, final int requestCode){
    // Gating applies only to the two board modes or on a tablet. Example: code 303, PLAYER_CARDS,
    // phone goes to the last else and starts at once, with the save listener untouched.
    final BoardType gameMode = getGameManager().getGameMode();
    if (gameMode.equals(BoardType.BOARD_AND_CARDS) || gameMode.equals(BoardType.BINGO_BOARD)
        || ArrayUtils.isTablet(this)) {
      // While the engine is active, a wait dialog is shown and the switch runs later in the
      // dismiss listener; only a new game (343) clears the save listener, so a resumed game (303)
      // keeps it.
      if(getGameManager().isEngineActive()) {
        // Wait until the game manager is done before switching activity
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.setContentLayout(LayoutIds.DIALOG_WAIT);
        dialog.setMessage(null);
        dialog.setTargetFragment(findFragmentByClass(BaseFragment.class), 0);
        dialog.showDialog(getSupportFragmentManager());
        getGameManager().setDismissListener(new DismissListener() {
          @Override
          public void onDismiss() {
            if(requestCode == 343){
              getGameManager().setSaveListener(null);
            }
            dialog.dismiss();
            startNewActivity(cls);
          }
        });
      }else{
        if(requestCode == 343){
          getGameManager().setSaveListener(null);
        }
        startNewActivity(cls);
      }
    }else {
      startNewActivity(cls);
    }
  }

  /**
   * PLAYER_CARDS leads to the player activity with START_CARDS; any other mode leads to the board
   * activity with START_BOARD_CARDS and adds the patterns string. Both always use code 343.
   */
  private void startCardsSelection(int quantity, String selectionMode) {
    BoardType gameMode = getGameManager().getGameMode();
    Class<?> nextActivity;
    Bundle data = new Bundle();
    BingoEvent event;
    if(gameMode.equals(BoardType.PLAYER_CARDS)){
      event = BingoEvent.START_CARDS;
      nextActivity = BingoPlayerActivity.class;
    }else{
      event = BingoEvent.START_BOARD_CARDS;
      data.putString("patterns", getGameManager().getPatternsString());
      nextActivity = BingoBoardActivity.class;
    }
    data.putString("bingo_type", getGameManager().getBingoType().getKey());
    data.putInt("cards_selected", quantity);
    data.putString("selection_mode", selectionMode);
    trackEvent(event, data);
    openActivityGated(nextActivity, 343);
  }

  /**
   * The store fragment is created once and reused on later confirmations.
   */
  @Override
  public void onCardsQuantityConfirmed() {
    if(storeFragment == null){
      storeFragment = new StoreFragment();
    }
    showFragment(storeFragment);
  }

  @Override
  protected void showFragment(BaseFragment frag) {
    super.showFragment(frag);
  }

  /**
   * Code 303 means recovering a saved game. Any other code routes by the sender's class: on a
   * phone Home goes to ModeSelect, then CardSelect for board modes or Cards for PLAYER_CARDS. On a
   * tablet Home goes to CardSelect, then the board. Any other sender or mode leaves the screen
   * unchanged.
   */
  @Override
  public void openNextScreen(final Fragment frag, final int code, Bundle data) {
    final boolean deviceRequiresBigScreen = ArrayUtils.isTablet(this);
    if(code == 303){
      // The saved game must load first, since the game mode read next and sendRecoverGame both
      // take it from the loaded state.
      getGameManager().loadSavedGame(this);
      final BoardType gameMode = getGameManager().getGameMode();
      sendRecoverGame();
      // Tablets always resume on the board; phones resume on the board for board modes and on the
      // player activity otherwise.
      if (deviceRequiresBigScreen) {
        openActivityGated(BingoBoardActivity.class, code);
      } else if (gameMode.equals(BoardType.BOARD_AND_CARDS) || gameMode.equals(BoardType.BINGO_BOARD)) {
        openActivityGated(BingoBoardActivity.class, code);
      } else {
        openActivityGated(BingoPlayerActivity.class, code);
      }
    }else{
      final BoardType gameMode = getGameManager().getGameMode();
      if(frag instanceof HomeFragment){
        if(deviceRequiresBigScreen){
          if(cardSelectFragment == null){
            cardSelectFragment = new CardSelectFragment();
          }
          showFragment(cardSelectFragment);
        }else{
          if(modeSelectFragment == null){
            modeSelectFragment = new ModeSelectFragment();
          }
          showFragment(modeSelectFragment);
        }
      }else if(frag instanceof ModeSelectFragment){
        if (gameMode.equals(BoardType.BOARD_AND_CARDS) || gameMode.equals(BoardType.BINGO_BOARD)) {
          if(cardSelectFragment == null){
            cardSelectFragment = new CardSelectFragment();
          }
          showFragment(cardSelectFragment);
        }else if(gameMode.equals(BoardType.PLAYER_CARDS)) {
          if(cardsFragment == null){
            cardsFragment = new CardsFragment();
          }
          showFragment(cardsFragment);
        }
      }else if(frag instanceof CardSelectFragment){
        if(deviceRequiresBigScreen){
          // A tablet forces BINGO_BOARD before openBingoBoard, so openActivityGated sees the board
          // mode.
          getGameManager().setGameMode(BoardType.BINGO_BOARD);
          openBingoBoard();
        }else{
          // On a phone only BINGO_BOARD opens the board directly; any other mode first shows the
          // cards fragment.
          if(gameMode.equals(BoardType.BINGO_BOARD)) {
            openBingoBoard();
          }else{
            if(cardsFragment == null){
              cardsFragment = new CardsFragment();
            }
            showFragment(cardsFragment);
          }
        }
      }
    }
  }

  @Override
  public void onManualCardsPicked() {
    // The cards picked by hand in StoreFragment are the reported quantity.
    int quantity = getGameManager().getCards().size();
    // The cards are already in the game manager, so unlike onCardsQuantitySelected nothing is
    // dealt here.
    startCardsSelection(quantity, "manual");
  }

  /**
   * Example: with 100 coins, adjustBalance(-30) sets the view to 70.
   */
  @Override
  public void adjustBalance(int amount) {
    // The coin view keeps the balance in the settings store; a negative amount lowers it.
    coinsView.setBingoCoins(coinsView.getBingoCoins() + amount);
  }

  /**
   * On the home screen, back asks to confirm the exit instead of taking the default back action.
   */
  @Override
  public void onBackPressed() {
    if(getCurrentFragment() instanceof HomeFragment){
      showExitConfirm();
    }else{
      super.onBackPressed();
    }
  }

  /**
   * Only the pattern-designer button is routed here; the ad-free button has its own listener.
   * PAT_DESIGNER_OPEN is tracked only when the fragment is first created.
   */
  @Override
  public void onClick(View view) {
    if(view.equals(pridaZaButton)){
      if(pridaZaFragment == null){
        trackEvent(BingoEvent.PAT_DESIGNER_OPEN);
        pridaZaFragment = new PridaZaFragment();
        pridaZaFragment.setHost(this);
      }
      showFragment(pridaZaFragment);
    }
  }

  /**
   * handleAppOpenIntent runs before the layout is set. The coins view must be added to the header
   * before its layout params are read, since a parent sets them. The top margin is a quarter of
   * the header height, for example 120 px gives 30 px.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handleAppOpenIntent();
    setContentView(LayoutIds.ACTIVITY_ROOT);
    setFragmentContainer(ViewIds.FRAGMENT_CONTAINER);
    setHeaderToolbar((CmHeaderToolbar) findViewById(ViewIds.HEADER_TOOLBAR));
    setFooterToolbar((CmFooterToolbar) findViewById(ViewIds.FOOTER_TOOLBAR));
    loadBannerAd();
    setupBillingHelper();
    coinsView = new CoinsView(this);
    coinsView.setContentDescription("bsCoins");
    getHeaderToolbar().addLeftView(coinsView);
    final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) coinsView.getLayoutParams();
    lp.topMargin = getBingoTheme().getHeaderHeight() / 4;

    pridaZaButton = new CmRectIButton(this);
    pridaZaButton.setContentDescription("btnPridaZa");
    pridaZaButton.setImageResource(DrawableIds.PATTERN_DESIGN_ICON);
    pridaZaButton.setOnClickListener(RootActivity.this);
    getHeaderToolbar().addRightView(pridaZaButton);

    // While ads are on, the ad-free button buys their removal; a purchase takes the button away.
    if (getAdsManager().isEnabled()) {
      CmRectIButton adFreeButton = new CmRectIButton(this);
      adFreeButton.setContentDescription("btnADFree");
      adFreeButton.setImageResource(DrawableIds.AD_FREE_ICON);
      adFreeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          billingHelper.purchase();
        }
      });
      getHeaderToolbar().addRightView(adFreeButton);
    }

    // The nav button repeats onBackPressed's choice, so it also asks to confirm the exit from the
    // home screen.
    getHeaderToolbar().setNavButtonListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(getCurrentFragment() instanceof HomeFragment){
          showExitConfirm();
        }else{
          RootActivity.this.onBackPressed();
        }
      }
    });

    // The home fragment is added only when no current fragment is set.
    if (currentFragment == null) {
      if(homeFragment == null){
        homeFragment = new HomeFragment();
      }
      addFragment(homeFragment, true);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (billingHelper != null){
      billingHelper.dispose();
    }
  }

  /**
   * Reloads a rewarded ad on every resume, for example on returning from the board or player
   * activity, while ads are ready.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if(getAdsManager().isAdReady()){
      getAdsManager().loadRewarded(this);
    }
  }

  /**
   * Tells the coins view whether ads are still enabled.
   */
  @Override
  public void refresh() {
    coinsView.setUseAds(getAdsManager().isEnabled());
  }

  /**
   * Cards are dealt before startCardsSelection, and the selection is reported as "random".
   */
  @Override
  public void onCardsQuantitySelected(int quantity) {
    getGameManager().dealCards(quantity);
    startCardsSelection(quantity, "random");
  }
}
