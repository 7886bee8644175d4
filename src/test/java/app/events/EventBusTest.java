package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.events.Event;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventBusTest {

    @Test
    public void publishedEventReachesItsSubscriberOnTheSubscribersExecutor() {
        List<Runnable> executor = new ArrayList<>();
        List<Object> handled = new ArrayList<>();
        EventBus bus = new EventBus(Runnable::run);
        bus.publish(new Event<>(String.class, "early")); // held until a subscriber is there
        bus.subscribe(String.class, executor::add, event -> handled.add(event.getPayload()));
        bus.publish(new Event<>(String.class, "late"));
        bus.publish(new Event<>(Integer.class, 7)); // no subscriber for this type

        assertTrue(handled.isEmpty());
        executor.forEach(Runnable::run);
        assertEquals(Arrays.asList("early", "late"), handled);
    }

    @Test
    public void lazyProviderComputesOnce() {
        int[] calls = {0};
        LazyProvider<String> lazy = new LazyProvider<>(() -> "value" + ++calls[0]);
        assertEquals("value1", lazy.get());
        assertEquals("value1", lazy.get());
        assertEquals(1, calls[0]);
    }
}
