/*
 * Tests EventBus, ProviderSet and LazyProvider. Events published before flushPending are held and
 * then handed to the subscribers of their type, each through that subscriber's own executor; after
 * the flush, events go out as soon as they are published, and types with no subscriber are
 * dropped. The second test shows a held data-collection change reaching an analytics connector
 * built after it was published. The last two tests check that ProviderSet makes a concurrent
 * caller wait for a value that is still resolving, and that LazyProvider computes only once.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.internal.measurement.zzee;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.events.Event;
import com.google.firebase.inject.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import analytics.AnalyticsConnectorImpl;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    @Test
    public void heldBackEventsReachTheirOwnSubscribersOnceFlushed() {
        // This "executor" only collects tasks, so the test decides when String handlers run.
        List<Runnable> executor = new ArrayList<>();
        List<Object> handled = new ArrayList<>();
        EventBus bus = new EventBus(Runnable::run);
        bus.publish(new Event<>(String.class, "early"));
        bus.publish(new Event<>(Integer.class, 7));
        bus.subscribe(String.class, executor::add, event -> handled.add(event.getPayload()));
        bus.subscribe(Integer.class, Runnable::run, event -> handled.add(event.getPayload()));
        assertTrue(executor.isEmpty() && handled.isEmpty()); // held until publishing is enabled

        bus.flushPending();
        bus.publish(new Event<>(String.class, "late"));
        bus.publish(new Event<>(Long.class, 1L)); // no subscriber for this type
        // After the flush only the Integer handler has run, since its executor runs at once;
        // "early" and "late" are still waiting in the list and the Long event had no subscriber.
        assertEquals(Arrays.asList(7), handled);
        executor.forEach(Runnable::run); // the String subscriber's own executor
        // The held String event is handled before the one published after the flush.
        assertEquals(Arrays.asList(7, "early", "late"), handled);
    }

    @Test
    public void connectorBuiltAfterAHeldBackDataCollectionChangeFollowsIt() {
        Context context = RuntimeEnvironment.getApplication();
        // Minimal options suffice to initialize the app under Robolectric.
        FirebaseApp app = FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("key").setProjectId("bingo").build());
        EventBus bus = new EventBus(Runnable::run);
        bus.publish(new Event<>(DataCollectionDefaultChange.class, new DataCollectionDefaultChange(false)));

        // The connector is built with the bus after the change was published but before it is
        // flushed.
        AnalyticsConnectorImpl.getInstance(app, context, bus);
        zzee measurement = zzee.t(context, null, null, null, null);
        // The held event has not been delivered yet.
        assertTrue(measurement.isEnabled());
        // The app setting is brought in line with the held event before it is delivered.
        app.setDataCollectionDefaultEnabled(false);
        bus.flushPending();
        assertFalse(measurement.isEnabled());
    }

    @Test
    public void providersFromAListAreAllResolvedBeforeASecondCallerSeesThem() throws Exception {
        // entered signals that the first thread is inside the provider; release keeps it there
        // until the test lets go.
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Provider<String> slow = () -> {
            entered.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return "value";
        };
        ProviderSet<String> set = ProviderSet.fromCollection(Collections.singletonList(slow));
        Thread first = new Thread(set::get);
        first.start();
        // Ensures the first call is in progress before the second caller starts.
        entered.await();
        int[] seen = {-1};
        Thread second = new Thread(() -> seen[0] = set.get().size());
        second.start();
        // Polls until the second thread is blocked entering a monitor, or has already finished, so
        // that it is really contending while the first call still holds the value back.
        while (second.getState() != Thread.State.BLOCKED && second.getState() != Thread.State.TERMINATED) {
            Thread.sleep(1);
        }
        release.countDown();
        first.join();
        second.join();
        assertEquals(1, seen[0]); // the second caller waited for the value, not an empty set
    }

    @Test
    public void lazyProviderComputesOnce() {
        int[] calls = {0};
        // The counter in the value makes a second computation visible as "value2".
        LazyProvider<String> lazy = new LazyProvider<>(() -> "value" + ++calls[0]);
        assertEquals("value1", lazy.get());
        assertEquals("value1", lazy.get());
        assertEquals(1, calls[0]);
    }
}
