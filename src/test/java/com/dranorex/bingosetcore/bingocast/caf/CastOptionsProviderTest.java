package com.dranorex.bingosetcore.bingocast.caf;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.cast.framework.CastOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CastOptionsProviderTest {

    @Test
    public void receiverIdIsTheCastAppIdMetaData() {
        CastOptions options = new CastOptionsProvider().getCastOptions(RuntimeEnvironment.getApplication());

        assertEquals("CASTAPP0", options.getReceiverApplicationId());
    }
}
