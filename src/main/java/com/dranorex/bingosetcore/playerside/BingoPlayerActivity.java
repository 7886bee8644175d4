/*
 * Runs the player's bingo screen: it hosts one PlayerCardsFragment, shows a banner, and puts an
 * interstitial ad in front of leaving the game or resetting after a bingo. Leaving and resetting
 * each set a pending flag and then show the ad. Whichever ad callback arrives next calls
 * handleAdClosed, which completes the pending action and clears its flag. The returnToRoot flag,
 * set by the home button, decides whether leaving goes up to RootActivity instead of finishing or
 * navigating back.
 */
package com.dranorex.bingosetcore.playerside;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;

import app.ads.AdsManager;
import base.BaseGameActivity;
import base.ConfirmDialog;
import app.bluetooth.PlayerCardsFragment;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import ui.BaseFragment;

import com.dranorex.bingosetcore.RootActivity;
import com.dranorex.customapp.customviews.CmRectIButton;

public class BingoPlayerActivity extends BaseGameActivity implements AdsManager.InterstitialListener {
	public static final String TAG = "BingoPlayerActivity";

	/**
	 * Set by the home button and cleared by the exit dialog's cancel button; leaveGame reads it to
	 * choose navigating up to RootActivity.
	 */
	private boolean returnToRoot;
	private PlayerCardsFragment bingoFragment;
	/**
	 * handleAdClosed acts on at most one of these flags per ad callback, and it checks the exit
	 * flag first.
	 */
	private boolean exitPending = false;
	private boolean resetPending = false;


	/**
	 * Does nothing unless the ads manager reports an ad ready. The banner id comes from manifest
	 * meta-data under the key BANNER_ plus TAG, and the same step preloads the interstitial later
	 * used for exit and reset. If the package info cannot be found, the error is logged and
	 * neither the banner nor the interstitial is loaded.
	 */
	private void loadBanner() {
        if (getAdsManager().isAdReady()) {
            try {
                ApplicationInfo info;
                String bannerId;
                PackageManager packageManager = getPackageManager();
                info = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                bannerId = info.metaData.getString("BANNER_" + TAG);
                LinearLayout bannerContainer = findViewById(ViewIds.bannerContainer);
                getAdsManager().showBanner(bannerContainer, this, bannerId, bingoFragment);
                getAdsManager().loadInterstitial(this);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Error loading meta-data -> ".concat(e.getMessage()));
                e.printStackTrace();
            }
        }
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityBingoPlayer);
		setFragmentContainer(ViewIds.fragmentContainer);
		setHeaderToolbar(findViewById(ViewIds.headerToolbar));
		getHeaderToolbar().showByTag("btnNavigation");
		CmRectIButton btnHome = new CmRectIButton(this);
		btnHome.setContentDescription("btnHome");
		btnHome.setImageResource(DrawableIds.icHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToRoot = true;
				onBackPressed();
			}
		});
		getHeaderToolbar().addLeftView(btnHome);
		// With no current fragment, a fresh cards fragment is shown. Otherwise the existing one is
		// reused, and the cast requires it to be a PlayerCardsFragment.
		if (currentFragment == null) {
			bingoFragment = new PlayerCardsFragment();
			showFragment(bingoFragment, false);
		} else {
			bingoFragment = (PlayerCardsFragment) currentFragment;
		}
		// Runs after bingoFragment is assigned because the banner is handed that fragment.
		loadBanner();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (bingoFragment != null && bingoFragment.isResultReceived()) {
			bingoFragment.resetResultFlag();
		}
	}


	/**
	 * Marks the exit as pending and detaches the save listener before the ad. The exit itself
	 * happens in handleAdClosed once an ad callback arrives.
	 */
	private void prepareExitWithAd() {
		exitPending = true;
		getGameManager().setSaveListener(null);
		showInterstitialAd(this);
	}


	// Continues the action that was waiting for the interstitial ad
	private void handleAdClosed(boolean abort) {
		// The flag reaches leaveGame as its finish argument. A failed or closed ad passes true,
		// which finishes the activity; an ad that was not shown passes false, which navigates
		// back.
		if (exitPending) {
			leaveGame(abort);
			exitPending = false;
		} else if (resetPending) {
			bingoFragment.onBingoCalled();
			resetPending = false;
			// Dismisses a ConfirmDialog left on top, such as the loading dialog opened in
			// onInterstitialShown.
			Fragment child = getCurrentFragment();
			if (child instanceof ConfirmDialog) {
				ConfirmDialog dialog = (ConfirmDialog) child;
				dialog.dismiss();
			}
		}
	}


	private void leaveGame(boolean finish) {
		bingoFragment.endSession();
		// returnToRoot takes priority over the finish flag.
		if (returnToRoot) {
			Intent intent = new Intent(this, RootActivity.class);
			NavUtils.navigateUpTo(this, intent);
		} else {
			if (finish) {
				finish();
			} else {
				navigateBack();
			}
		}
	}


	@Override
	public void onInterstitialNotShown() {
		handleAdClosed(false);
	}


	@Override
	public void onInterstitialFailed() {
		handleAdClosed(true);
	}


	public void showAdBeforeReset() {
		resetPending = true;
		showInterstitialAd(this);
	}


	/**
	 * Covers the ad with a title-less loading dialog aimed at the first BaseFragment found. The
	 * reset path in handleAdClosed is what dismisses it.
	 */
	@Override
	public void onInterstitialShown() {
		final ConfirmDialog dialog = new ConfirmDialog();
		dialog.setContentLayout(LayoutIds.dialogLoading);
		dialog.setTitle(null);
		dialog.setTargetFragment(findFragmentByClass(BaseFragment.class), 0);
		dialog.showDialog(getSupportFragmentManager());
	}


	@Override
	public Context getContext() {
		return this;
	}


	@Override
	public void onInterstitialAdClosed() {
		handleAdClosed(true);
	}


	/**
	 * Back does nothing while a ConfirmDialog is on top or when the current fragment is not the
	 * cards fragment. With no marked cards it goes straight to the exit ad; otherwise it asks
	 * first. Cancelling also clears returnToRoot, so a later back press does not jump to
	 * RootActivity.
	 */
	@Override
	public void onBackPressed() {
		Fragment child = getCurrentFragment();
		if (!(child instanceof ConfirmDialog)) {
			if (child instanceof PlayerCardsFragment) {
				if (!getGameManager().hasMarkedCards()) {
					prepareExitWithAd();
				} else {
					final ConfirmDialog dialog = new ConfirmDialog();
					dialog.setMessage(StringIds.exitGameQuestion);
					dialog.setPositiveButton(StringIds.exitGame, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							prepareExitWithAd();
						}
					});
					dialog.setNegativeButton(StringIds.cancel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							returnToRoot = false;
							dialog.dismiss();
						}
					});
					dialog.setTargetFragment(bingoFragment, 0);
					dialog.showDialog(getSupportFragmentManager());
				}
			}
		}
	}
}
