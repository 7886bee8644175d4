/*
 * Checks what the splash screen does with ads at start-up, depending on the stored removed flag.
 * Each test stores the flag and then calls runSplash. runSplash steps the splash screen's worker
 * thread and the main thread in turn, so the worker's delayed steps run and the results they post
 * to the main thread are handled. Only then is the AdsManager state read.
 */
package com.dranorex.bingosetcore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import app.ads.AdsManager;
import db.PurchaseStore;
import settings.GameSetting;

@RunWith(RobolectricTestRunner.class)
public class SplashAdsTest {

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton makes the state read afterwards come from this run.
        // AdsManager.init is not called here, unlike in RemoveAdsTest.
        Field instance = AdsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        PurchaseStore.init(app);
    }

    /** Runs the splash screen's steps (369 ms apart on its worker thread) and their answers. */
    private void runSplash() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The worker thread is private, so its looper is reached by reflection in order to advance
        // that thread's clock directly.
        Field workerThread = SplashScreen.class.getDeclaredField("workerThread");
        workerThread.setAccessible(true);
        Looper worker = ((HandlerThread) workerThread.get(splash)).getLooper();
        // Four rounds are run. Each one advances the worker by one step, then drains the main
        // looper so that answers posted back are handled before the next step.
        for (int step = 0; step < 4; step++) {
            shadowOf(worker).idleFor(Duration.ofMillis(369));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void nextStartAfterRemovalSkipsAds() throws Exception {
        // The flag is set before the splash runs, so ads must end up neither enabled nor loaded.
        PurchaseStore.getInstance().putBoolean(GameSetting.ADS_WERE_REMOVED, true);
        runSplash();

        assertFalse(AdsManager.getInstance().isEnabled());
        assertFalse(AdsManager.getInstance().isAdReady());
    }

    @Test
    public void adsStartWhenNothingWasBought() throws Exception {
        PurchaseStore.getInstance().putBoolean(GameSetting.ADS_WERE_REMOVED, false);
        runSplash();

        assertTrue(AdsManager.getInstance().isAdReady());
        assertFalse(PurchaseStore.getInstance().getBoolean(GameSetting.ADS_WERE_REMOVED));
    }
}
