/*
 * Declares the one call through which a scheme strategy answers a WebView request.
 */
package com.taltevo.android.browser.wrscheme;

import android.webkit.WebResourceResponse;

/**
 * Answers a WebView request in place of the network; null leaves the request to the WebView.
 */
public interface IWebResourceSchemeStrategy {
    WebResourceResponse webResourceIntercept();
}
