/*
 * Base page-lifecycle callback set for an IWebView. Every hook is a no-op,
 * shouldOverrideUrlLoading answers false and shouldInterceptRequest answers null, so subclasses
 * override only what they need.
 */
package com.elbebex.webviewsdk.webview_compats;

import android.graphics.Bitmap;

public abstract class WebViewClient2 {
    public void onPageFinished(IWebView view, String url) {}

    public void onLoadResource(IWebView view, String url) {}

    public void onPageStarted(IWebView view, String url, Bitmap favicon) {}

    public void onReceivedSslError(IWebView view, SslErrorHandlerBase handler) {}

    /**
     * 通知更新访问历史
     *
     * @param view
     * @param url
     * @param isReload
     */
    public void doUpdateVisitedHistory(IWebView view, String url, boolean isReload) {}

    public boolean shouldOverrideUrlLoading(IWebView view, String url) {
        return false;
    }

    /**
     * @param view
     * @param url
     * @return
     */
    @Deprecated
    public IWebResponse shouldInterceptRequest(IWebView view, String url) {
        return null;
    }
}
