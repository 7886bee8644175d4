// Stand-in for the IAB Open Measurement SDK's script util (the OM SDK is not served by Maven
// Central): puts a measurement script into a WebView's page.
package webscript;

import android.net.Uri;
import android.webkit.WebView;

import java.util.Set;

public final class OmidScriptUtil {

    /** Told about an injection; nothing here calls it. */
    public interface ScriptCallback {
    }

    private OmidScriptUtil() {
    }

    public static void injectScript(WebView webView, String script) {
        webView.evaluateJavascript(script, null);
    }

    /** Injects only when the page's origin (scheme://host[:port]) is allowed, or "*" is. */
    public static void injectScriptWithCallback(WebView webView, String script, Set<String> allowedOrigins,
            ScriptCallback callback) {
        String url = webView.getUrl();
        Uri page = url == null ? null : Uri.parse(url);
        String origin = page == null || page.getHost() == null ? null
                : page.getScheme() + "://" + page.getHost() + (page.getPort() == -1 ? "" : ":" + page.getPort());
        if (allowedOrigins.contains("*") || (origin != null && allowedOrigins.contains(origin))) {
            injectScript(webView, script);
        }
    }
}
