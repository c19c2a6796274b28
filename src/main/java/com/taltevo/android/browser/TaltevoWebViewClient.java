/*
 * Serves WebView requests whose URL contains the offline token from the offline package, using a
 * fresh OfflineWRSchemeCompat for each request. Every other URL gets null, so the WebView loads it
 * itself.
 */
package com.taltevo.android.browser;

import android.app.Activity;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltevo.android.browser.wrscheme.impl.OfflineWRSchemeCompat;

/**
 * The app's WebViewClient: URLs that carry the offline package's token are answered from that
 * package. The WebView's request form of shouldInterceptRequest calls this one with the URL.
 */
public class TaltevoWebViewClient extends WebViewClient {
    private final Activity mActivity;

    public TaltevoWebViewClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (url != null && url.contains(OfflineWRSchemeCompat.INJECTION_TOKEN)) {
            // A new strategy for each request, because setUrl stores the URL in the instance and
            // webResourceIntercept reads it from there.
            OfflineWRSchemeCompat strategy = new OfflineWRSchemeCompat(mActivity, null, null);
            strategy.setUrl(url);
            return strategy.webResourceIntercept();
        }
        return null;
    }
}
