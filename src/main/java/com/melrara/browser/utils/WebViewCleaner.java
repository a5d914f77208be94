package com.melrara.browser.utils;

import com.elbebex.webviewsdk.webview_compats.adapter.System.WebStorageAdapter;
import com.melrara.browser.dao.HistoryDao;
import com.melrara.browser.dao.InputRecentDao;
import com.melrara.browser.webcore.MixedWebView;

/**
 * Clears the browsing data kept by the web view and the app. The webviewsdk names are relabelled:
 * zoomIn clears the cache, zoomOut the back/forward list, onResume the form and auth databases,
 * and the web-view listener wipes the web storage.
 */
public class WebViewCleaner {

    public static void clearInputData() {
        InputRecentDao.getInstance().clear();
    }

    public static void clearCache(MixedWebView webView) {
        webView.webView.zoomIn();
    }

    public static void clearCacheData(MixedWebView webView) {
        clearCache(webView);
    }

    public static void clearHistory(MixedWebView webView) {
        webView.webView.zoomOut();
        HistoryDao.getInstance().clear();
    }

    public static void clearFormData(MixedWebView webView) {
        webView.webView.onResume();
    }

    public static void clearCookies(MixedWebView webView) {
        webView.webView.getCookieManager().removeAllCookies2();
    }

    public static void clearWebStorage() {
        new WebStorageAdapter().onWebViewEvent();
    }

    public static void clearWebStorage(MixedWebView webView) {
        webView.webView.getWebViewListener().onWebViewEvent();
    }
}
