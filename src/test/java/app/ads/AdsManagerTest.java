/*
 * Runs AdsManager under Robolectric against a bare BaseActivity, resetting its singleton before
 * each test so that no state carries over between tests. Each test drives the manager and drains
 * the main looper with idle so that posted callbacks run. It then checks three things: the
 * listener calls recorded in order, the analytics lines in the log, and the stored time of the
 * last ad. The interstitial test sets that time directly, so it can place itself on either side of
 * the wait between ads.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.settings.PrefKey;
import app.ui.BaseActivity;
import db.PurchaseStore;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    public static class AdScreen extends BaseActivity {
    }

    /**
     * Filled in callback order, so comparing its toString checks both which calls came and their
     * order.
     */
    private final List<String> calls = new ArrayList<>();
    private AdsManager ads;
    private AdScreen screen;

    @Before
    public void setUp() throws Exception {
        // The manager is a process-wide singleton: start each test from a fresh one, as at app start.
        Field instance = AdsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        // PurchaseStore is set up before the manager, because the last-ad time the manager goes by
        // is kept there, as lastAdSecondsAgo shows.
        PurchaseStore.init(app);
        AdsManager.init(app);
        ads = AdsManager.getInstance();
        ads.initialize(app);
        screen = Robolectric.buildActivity(AdScreen.class).setup().get();
    }

    private void idle() {
        // Runs every task queued on the main looper, including tasks posted by the manager's
        // callbacks, before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean logged(String tag, String text) {
        // Matches on a substring of each message under the tag, so a single analytics line can
        // satisfy more than one check.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private void lastAdSecondsAgo(long seconds) {
        // Backdates the stored last-ad time by the given seconds: 400 stores the current time less
        // 400000 ms.
        PurchaseStore.getInstance().putLong(PrefKey.LAST_TIME_AD, System.currentTimeMillis() - seconds * 1000);
    }

    private AdsManager.InterstitialListener interstitialListener() {
        return new AdsManager.InterstitialListener() {
            public void onInterstitialNotShown() { calls.add("not shown"); }
            public void onInterstitialFailed() { calls.add("failed"); }
            public void onInterstitialAdClosed() { calls.add("closed"); }
            public void onInterstitialShown() { calls.add("shown"); }
            // Gives the manager the test activity as its context.
            public Context getContext() { return screen; }
        };
    }

    @Test
    public void bannerLoadsIntoItsContainer() {
        LinearLayout container = new LinearLayout(screen);
        // Starts hidden, so the assert below shows that the manager made the container visible.
        container.setVisibility(View.GONE);
        ads.showBanner(container, screen, "banner-root", new BannerCallback() {
            @Override
            public void onBannerLoaded() {
                calls.add("banner");
            }
        });
        idle();

        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals("[banner]", calls.toString());
        assertTrue(ads.getBannerHeight() > 0);
    }

    @Test
    public void interstitialWaitsSevenMinutesSinceTheLastAd() {
        ads.loadInterstitial(screen);
        idle();

        // 400 s is under the 420 s gap, so no ad is shown and the listener hears not shown at
        // once.
        lastAdSecondsAgo(400);
        ads.setInterstitialListener(interstitialListener());
        idle();
        assertEquals("[not shown]", calls.toString());

        // 421 s is past 420 s, so the loaded ad is shown and then closed, adding shown and closed
        // after the earlier entry.
        lastAdSecondsAgo(421);
        // A new listener is set each time, because registering is what triggers the check.
        ads.setInterstitialListener(interstitialListener());
        idle();
        assertEquals("[not shown, shown, closed]", calls.toString());
        assertTrue(logged("Analytics", "ad_show") && logged("Analytics", "ad_type=interstitial"));
        // The ad just shown starts the next interval.
        assertTrue(ads.secondsSinceLastAd() < 5);
    }

    @Test
    public void rewardedVideoGrantsItsReward() {
        ads.loadRewarded(screen);
        idle();
        // Setting the rewarded listener after the load is what plays the video.
        ads.setRewardedListener(new AdsManager.RewardedListener() {
            public void onRewardedUnavailable() { calls.add("unavailable"); }
            public void onRewardedShown() { calls.add("shown"); }
            public void onRewardedVideoAdClosed() { calls.add("closed"); }
            public void onRewarded(int amount, String type) { calls.add("reward " + amount + " " + type); }
            public Context getContext() { return screen; }
        });
        idle();

        assertEquals("[shown, reward 10 coins, closed]", calls.toString());
        assertTrue(logged("Analytics", "ad_type=video"));
    }
}
