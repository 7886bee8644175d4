/*
 * Passes script injection into a WebView on to OmidScriptUtil, either plainly or with allowed
 * origins and a callback.
 */
package com.iab.omid.library.applovin.utils;

import android.webkit.WebView;

import java.util.Set;

import webscript.OmidScriptUtil;

public class i_2 {

    public void a(WebView webView, String script) {
        OmidScriptUtil.injectScript(webView, script);
    }

    public void a(WebView webView, String script, Set<String> allowedOrigins,
                  OmidScriptUtil.ScriptCallback callback) {
        OmidScriptUtil.injectScriptWithCallback(webView, script, allowedOrigins, callback);
    }
}
