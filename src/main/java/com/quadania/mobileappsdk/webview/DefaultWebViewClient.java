/*
 * Page start and page finish run WebViewClient's own handling before the callback. Errors and SSL
 * errors go only to the callback, so the callback alone decides through the handler whether to
 * proceed or cancel. Request interception only notifies the callback; the response returned is
 * always WebViewClient's own.
 */
package com.quadania.mobileappsdk.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Passes the WebView's page events on to its WebViewRequestCallback (the newer forms of the events
 * reach these through WebViewClient). A link that starts with closeUrl (when one is given) closes the page.
 */
public class DefaultWebViewClient extends WebViewClient {
    private final WebViewRequestCallback callback;
    private final String closeUrl;

    public DefaultWebViewClient(Context context, WebViewRequestCallback callback, String closeUrl) {
        this.callback = callback;
        this.closeUrl = closeUrl;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        callback.onPageStartedCallBack(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!TextUtils.isEmpty(closeUrl) && url != null && url.startsWith(closeUrl)) {
            callback.closePage();
            return true;
        }
        // When the callback returns true the WebView skips the url; when it returns false the
        // WebView loads it.
        return callback.shouldOverrideUrlLoadingCallBack(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        callback.onPageFinishedCallBack(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        callback.onReceivedErrorCallBack(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // super is not called, so WebViewClient's default cancel is not applied here.
        callback.onReceivedSslErrorCallBack(view, handler, error);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The callback's hook returns nothing, so it cannot supply a response.
        callback.shouldInterceptRequest(view, url);
        return super.shouldInterceptRequest(view, url);
    }
}
