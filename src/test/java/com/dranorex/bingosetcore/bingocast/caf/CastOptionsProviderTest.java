/*
 * Reproduces how the Cast framework finds its options. It reads the provider class name from the
 * manifest meta-data, builds that class through its no-argument constructor, and checks the
 * receiver application ID the provider reports. A missing meta-data entry, or a provider without
 * an accessible no-argument constructor, makes the test throw.
 */
package com.dranorex.bingosetcore.bingocast.caf;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CastOptionsProviderTest {

    @Test
    public void frameworkBuildsTheProviderTheManifestNames() throws Exception {
        // What the Cast framework does at start: it builds the class the manifest names
        Context app = RuntimeEnvironment.getApplication();
        String name = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
        OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
        CastOptions options = provider.getCastOptions(app);

        assertEquals("CASTAPP0", options.getReceiverApplicationId());
    }
}
