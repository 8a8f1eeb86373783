/*
 * Each method matches one DefaultWebViewClient event, except closePage, which that client calls
 * when a link starts with its close URL.
 */
package com.quadania.mobileappsdk.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * What DefaultWebViewClient passes on to the page that owns the WebView.
 */
public interface WebViewRequestCallback {
    void onPageStartedCallBack(WebView view, String url, Bitmap favicon);

    /**
     * Returning true keeps the WebView from loading the url.
     */
    boolean shouldOverrideUrlLoadingCallBack(WebView view, String url);

    void onPageFinishedCallBack(WebView view, String url);

    void onReceivedErrorCallBack(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedSslErrorCallBack(WebView view, SslErrorHandler handler, SslError error);

    /**
     * The callback is only told of the request; it cannot supply a response.
     */
    void shouldInterceptRequest(WebView view, String url);

    void closePage();
}
