/*
 * Base for scheme strategies: the constructor stores a ready response and setUrl stores the URL.
 * TaltevoWebViewClient calls setUrl before webResourceIntercept.
 */
package com.taltevo.android.browser.wrscheme;

import android.app.Activity;
import android.webkit.WebResourceResponse;

/**
 * Holds the request's URL, which its creator hands in, and the answer that a strategy gives.
 */
public abstract class WebResourceSchemeStrategyBase {
    protected WebResourceResponse response;
    protected String url;

    public WebResourceSchemeStrategyBase(Activity activity, WebResourceResponse response, String webViewType) {
        this.response = response;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
