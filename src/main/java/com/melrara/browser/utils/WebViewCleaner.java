/*
 * Static helpers that each wipe one kind of browsing data. Some act on the given MixedWebView's
 * engine and some on the app's DAOs; clearHistory does both, so the engine's back list and the
 * stored history are cleared together. No state is kept between calls.
 */
package com.melrara.browser.utils;

import com.elbebex.webviewsdk.webview_compats.adapter.System.WebStorageAdapter;
import com.melrara.browser.dao.HistoryDao;
import com.melrara.browser.dao.InputRecentDao;
import com.melrara.browser.webcore.MixedWebView;

/**
 * Clears the browsing data kept by the web view and the app.
 */
public class WebViewCleaner {

    public static void clearInputData() {
        InputRecentDao.getInstance().clear();
    }

    public static void clearCache(MixedWebView webView) {
        webView.webView.clearCache();
    }

    /**
     * Clears the same data as clearCache and nothing more.
     */
    public static void clearCacheData(MixedWebView webView) {
        clearCache(webView);
    }

    public static void clearHistory(MixedWebView webView) {
        webView.webView.clearHistory();
        HistoryDao.getInstance().clear();
    }

    public static void clearFormData(MixedWebView webView) {
        webView.webView.clearWebViewDatabase();
    }

    public static void clearCookies(MixedWebView webView) {
        webView.webView.getCookieManager().removeAllCookies2();
    }

    /**
     * This overload uses a new WebStorageAdapter and needs no web view, unlike the overload below.
     */
    public static void clearWebStorage() {
        new WebStorageAdapter().deleteAllData();
    }

    public static void clearWebStorage(MixedWebView webView) {
        webView.webView.getWebStorage().deleteAllData();
    }
}
