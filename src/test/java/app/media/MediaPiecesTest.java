/*
 * Checks two small media helpers under Robolectric. A period id and its copies must keep their
 * fields, equality and hash code. A value queue must hand every value it drops to the callback
 * given when it was built, whether the value goes through a span removal or through clear.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPiecesTest {

    @Test
    public void periodIdCopiesKeepTheirFieldsAndEquality() {
        // The four-argument form makes an ad id, and the three-argument form below does not.
        MediaPeriodId ad = new MediaPeriodId("period", 1, 2, 7L);
        assertTrue(ad.isAd());
        assertFalse(new MediaPeriodId("period", 7L, 3).isAd());
        // Asking for the uid the id already has returns the same instance, not a copy.
        assertSame(ad, ad.withPeriodUid("period"));

        MediaPeriodId moved = ad.withPeriodUid("other");
        assertNotEquals(ad, moved);
        assertEquals(new MediaPeriodId("other", 1, 2, 7L), moved);
        assertEquals(new MediaPeriodId("other", 1, 2, 7L).hashCode(), moved.hashCode());

        // Wrapping the id in the source-level id and setting the same uid back gives a distinct
        // object that still equals the original and shares its hash code.
        MediaSource.MediaSourcePeriodId copy = new MediaSource.MediaSourcePeriodId(ad).withSourcePeriodUid("period");
        assertNotSame(ad, copy);
        assertEquals(ad, copy);
        assertEquals(ad.hashCode(), copy.hashCode());
    }

    @Test
    public void valueQueueRemovesSpansAndHandsOnEachValue() {
        List<Object> removed = new ArrayList<>();
        ValueQueue queue = new ValueQueue(removed::add);
        // Keys 0, 10, 20 and 30 hold v0, v10, v20 and v30.
        for (int key = 0; key <= 30; key += 10) {
            queue.add(key, "v" + key);
        }

        queue.removeBefore(25); // 20 covers 25 and stays
        assertEquals(Arrays.asList("v0", "v10"), removed);
        assertEquals("v20", queue.get(0));
        // Only key 30 lies after 20, so v30 is the only value handed on here.
        queue.removeAfter(20);
        assertEquals(Arrays.asList("v0", "v10", "v30"), removed);
        assertEquals("v20", queue.peekLast());
        // clear also passes the last value left to the callback, so v20 is appended at the end.
        queue.clear();
        assertTrue(queue.isEmpty());
        assertEquals(Arrays.asList("v0", "v10", "v30", "v20"), removed);
    }
}
