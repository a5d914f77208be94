/*
 * Thin gates over android.webkit.URLUtil. Each method first checks WebViewConfig.disabled; if it
 * is set, the method returns false or null without calling URLUtil.
 */
package com.elbebex.webviewsdk.webview_compats;

import android.webkit.URLUtil;

import com.elbebex.webviewsdk.WebViewConfig;

public final class UrlUtils {

    public static boolean isValidUrl(String url) {
        if (WebViewConfig.getInstance().disabled) {
            return false;
        }

        return URLUtil.isValidUrl(url);
    }

    public static boolean isNetworkUrl(String url) {
        if (WebViewConfig.getInstance().disabled) {
            return false;
        }

        return URLUtil.isNetworkUrl(url);
    }

    /**
     * 译《URLUtil.guessUrl》 尝试按 URL 规则来检验并修复无效的 URL。
     *
     * @param inUrl
     * @return
     */
    public static String guessUrl(String inUrl) {
        if (WebViewConfig.getInstance().disabled) {
            return null;
        }

        return URLUtil.guessUrl(inUrl);
    }
}
