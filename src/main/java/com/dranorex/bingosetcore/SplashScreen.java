/*
 * Shows a splash layout scaled to the logo's bitmap and runs startup steps on a background
 * HandlerThread, each posted 369 ms after the previous one, before opening RootActivity. onCreate
 * sets progress to 25 and posts progressRunnable. That step calls DalroVelInitializer.initialize
 * and posts billingCheckTask, which either disables ads from a stored purchase flag or starts
 * billing setup, then posts launchGame. Each step adds 25 to the progress bar, and launchGame sets
 * it to 100.
 */
package com.dranorex.bingosetcore;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ads.AdsManager;
import analytics.AnalyticsEvent;
import billing.BillingBase;
import common.InventoryListener;

import dalrovel.DalroVelInitializer;

import db.PurchaseStore;

import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;

import settings.GameSetting;

public class SplashScreen extends Activity {
  private static final String TAG = "SplashScreen";
  private boolean isTesting = false;
  /**
   * Reaches 25 after onCreate, 50 after progressRunnable and 75 after billingCheckTask.
   */
  private int progress = 0;
  /**
   * Milliseconds at the start of onCreate, passed to RootActivity as the "start_time" extra.
   */
  private long startTime;
  private BillingBase billingHelper;
  private HandlerThread workerThread;
  /**
   * Bound to workerThread's looper, so the posted runnables run off the main thread.
   */
  private Handler workerHandler;
  private ProgressBar progressBar;

  //Initialize ads manager in main thread
  private void initAds(){
    // The caller may be a billing callback on another thread; runOnUiThread runs the block at once
    // on the main thread or posts it there.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AdsManager.getInstance().initialize(getApplicationContext());
      }
    });
  }

  /**
   * The APP_OPEN extra set to true is what RootActivity.handleAppOpenIntent looks for. The splash
   * activity is not finished here.
   */
  private void launchGame(){
    progressBar.setProgress(100);
    Log.d(TAG, "Running game...");
    Intent i = new Intent(this, RootActivity.class);
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    i.putExtra("start_time", startTime);
    i.putExtra(AnalyticsEvent.APP_OPEN.getDescription(), true);
    startActivity(i);
  }

  private final Runnable progressRunnable = new Runnable() {
    @Override
    public void run() {
      DalroVelInitializer.initialize(SplashScreen.this);
      progressBar.setProgress(progress += 25);
      workerHandler.postDelayed(billingCheckTask, 369);
    }
  };

  /**
   * A stored ad-removal flag disables ads without touching billing. Otherwise billing is set up
   * and the inventory decides between disabling and initializing ads. The launch is posted 369 ms
   * later either way and does not wait for the inventory result.
   */
  private final Runnable billingCheckTask = new Runnable() {
    @Override
    public void run() {
      PurchaseStore purchaseStore = PurchaseStore.getInstance();
      boolean areAdsRemoved = purchaseStore.getBoolean(GameSetting.ADS_WERE_REMOVED);
      if(areAdsRemoved){
        AdsManager.getInstance().disableAds();
      }else{
        billingHelper = BillingBase.create(SplashScreen.this, new InventoryListener(SplashScreen.this){
          @Override
          public void onSetupFinished(boolean success) {
            Log.d(TAG, "Setup finished... " + success);
            // The inventory is queried only when setup succeeds.
            if (success) {
              Log.d(TAG, "Querying inventory...");
              billingHelper.queryInventory();
            }
          }
          @Override
          public void onInventoryResult(boolean adsRemoved) {
            super.onInventoryResult(adsRemoved);
            Log.d(TAG, "Querying inventory finished. AdsRemoved: " + adsRemoved);
            if(adsRemoved){
              AdsManager.getInstance().disableAds();
            }else{
              initAds();
            }
          }
        });
        billingHelper.startSetup();
      }
      progressBar.setProgress(progress += 25);
      workerHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          launchGame();
        }
      }, 369);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "Bingo boot...");
    startTime = System.currentTimeMillis();
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.ACTIVITY_SPLASH);

    LinearLayout mainContainer = findViewById(ViewIds.SPLASH_CONTAINER);
    BitmapDrawable logo = (BitmapDrawable) ((ImageView)findViewById(ViewIds.SPLASH_LOGO)).getDrawable();
    TextView title = findViewById(ViewIds.SPLASH_TITLE);
    progressBar = findViewById(ViewIds.SPLASH_PROGRESS);
    // Example: a 200x100 logo gives padding 20, a title of about 14.29 px, and a progress bar 300
    // wide and 25 high with a top padding of 5.
    int logoWidth = logo.getBitmap().getWidth();
    int logoHeight = logo.getBitmap().getHeight();
    int padding = logoHeight / 5;
    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, logoHeight / 7.0F);
    title.setTypeface(Typeface.DEFAULT_BOLD);
    progressBar.setPadding(0, padding / 4, 0, 0);
    progressBar.getLayoutParams().width = logoWidth + (logoWidth / 2);
    progressBar.getLayoutParams().height = logoHeight/4;
    mainContainer.setPadding(padding, 0, 0, padding);

    PackageManager pm = getPackageManager();
    try {
        ApplicationInfo app = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = app.metaData;
        // Reads the IS_TESTING flag from the manifest meta-data; if the package lookup fails, the
        // stack trace is printed and isTesting stays false.
        this.isTesting = bundle.getBoolean("IS_TESTING");
    } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
    }

    progressBar.setProgress(progress += 25);
    // The worker thread starts after the first progress step, and the first task runs 369 ms
    // later.
    workerThread = new HandlerThread(TAG);
    workerThread.start();
    workerHandler = new Handler(workerThread.getLooper());
    workerHandler.postDelayed(progressRunnable, 369);
  }

  /**
   * Disposes billing if it was created, then quits the worker looper, which drops tasks not yet
   * run, and interrupts the thread.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if(billingHelper != null){
      billingHelper.dispose();
    }
    workerThread.quit();
    workerThread.interrupt();
  }
}
