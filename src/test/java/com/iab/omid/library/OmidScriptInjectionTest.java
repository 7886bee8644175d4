/*
 * Checks through Robolectric's WebView shadow that the script passed to each of two utils classes'
 * a method becomes the WebView's last evaluated JavaScript; the second call also takes a set of
 * origins and null.
 */
package com.iab.omid.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OmidScriptInjectionTest {

    @Test
    public void scriptIsInjectedIntoTheWebView() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        new com.iab.omid.library.applovin.utils.i_2().a(webView, "omidSession.start()");
        assertEquals("omidSession.start()", shadowOf(webView).getLastEvaluatedJavascript());

        // The page is loaded first, so the WebView's URL lies under the single origin passed next.
        webView.loadUrl("https://ads.example/creative.html");
        new com.iab.omid.library.inmobi.utils.i_2().a(webView, "omidSession.finish()",
                Collections.singleton("https://ads.example"), null);
        assertEquals("omidSession.finish()", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
