/*
 * Holds one browser tab: its optional MixedWebView, a saved title and thumbnail, and flags for how
 * it was opened. The URL constructor creates and configures the view and loads the address. The
 * context-only constructor leaves the view null until restoreState builds one, which is how
 * TabManager revives tabs on switch. applyWebSettings copies the app settings onto the view after
 * creation and restoration, and TabManager calls it again on resume. destroyWebView returns the
 * tab to the view-less state.
 */
package com.melrara.browser.activity.tab;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.elbebex.webviewsdk.webview_compats.IWebSettings;
import com.elbebex.webviewsdk.webview_compats.UrlUtils;
import com.melrara.api.utils.ColorUtils;
import com.melrara.browser.R;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.utils.CommonUtils;
import com.melrara.browser.webcore.MixedWebView;

/**
 * The tab with the associated Web view.
 * 一个web标签的实体类，持有mixweb的引用，创建，销毁和设置mixweb.
 */
public final class WebTab {

    public String title;
    public byte[] thumbnail;
    //持有mixedWebView
    public MixedWebView webView = null;
    // set when the tab was opened with a page other than the home page
    public boolean fromLink = false;
    // set when the tab was opened with the "window_tag" placeholder
    public boolean windowTagged = false;

    private Context context;

    /**
     * Leaves webView null, so the tab gets a view only through restoreState.
     */
    public WebTab(Context context) {
        this.context = context;
    }

    // creates the web view and loads the given url
    public WebTab(Context context, String url) {
        this.context = context;
        webView = new MixedWebView(context);
        applyWebSettings();
        // An empty address or "window_tag" creates the view without loading anything, and any
        // other input passes through UrlUtils.guessUrl before loading.
        if (!TextUtils.isEmpty(url) && !"window_tag".equals(url)) {
            String guessedUrl = UrlUtils.guessUrl(url);
            webView.loadUrl(guessedUrl);
        }
        // A null or empty url also sets fromLink, since only the home asset and "window_tag" are
        // excluded.
        if (!"file:///android_asset/page/home.html".equals(url) && !"window_tag".equals(url)) {
            fromLink = true;
        }
        if ("window_tag".equals(url)) {
            windowTagged = true;
        }
    }

    /**
     * 从保存的bundle恢复实例，用来达成网页实例跟磁盘映射的功能
     * */
    public final WebTab restoreState(Bundle inState) {
        // Both branches create a fresh view, and a null or empty bundle yields a blank one. The
        // existing view is replaced, and TabManager.switchTab calls this only when webView is
        // null.
        if (null == inState || inState.size() == 0) {
            webView = new MixedWebView(context);
        } else {
            webView = new MixedWebView(context);
            // The saved state goes to the inner view only when MixedWebView has one.
            if (webView.webView != null) {
                webView.webView.restoreState(inState);
            }
        }
        applyWebSettings();
        return this;
    }

    public final void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    //是否是主页标签
    public final boolean isHomePage() {
        // A tab with no view or no real URL also counts as the home page.
        return webView == null || TextUtils.isEmpty(webView.getRealUrl())
                || webView.getRealUrl().endsWith("file:///android_asset/page/home.html");
    }

    //得到标签的显示title
    public final String getDisplayTitle() {
        if (webView != null) {
            // The home page is recognised by its "home.html" title or its asset URL and is shown
            // with the localized home title.
            if ((!TextUtils.isEmpty(webView.getTitle()) && webView.getTitle().equals("home.html"))
                    || (!TextUtils.isEmpty(webView.getUrl())
                    && webView.getUrl().equals("file:///android_asset/page/home.html"))) {
                return ColorUtils.getContext().getString(R.string.tab_home_title);
            } else if (!TextUtils.isEmpty(webView.getTitle())) {
                return webView.getTitle();
            }
        } else {
            // The stored title is used only when there is no web view. A view whose title is empty
            // yields the empty string instead.
            if (!TextUtils.isEmpty(title)) {
                return title;
            }
        }
        return "";
    }

    public final void destroyWebView() {
        if (webView != null) {
            webView.destroy();
            // Clearing the field makes a second call a no-op and marks the tab for restoration on
            // its next switch.
            webView = null;
        }
    }

    /**
     * 应用mixedWebView的设置，调用者不需要直接调用mixedWebView
     * */
    public final synchronized void applyWebSettings() {
        // Does nothing for a tab without a view, and synchronized keeps two calls on the same tab
        // from interleaving.
        if (webView != null) {
            if (webView.getPreferences().isInspect()) {
                webView.webView.setWebContentsDebuggingEnabled(true);
            } else {
                webView.webView.setWebContentsDebuggingEnabled(false);
            }
            IWebSettings settings = webView.getWebSettings();
            AppSettings appSettings = AppSettings.getInstance();
            // Incognito mode is reapplied only when the app setting differs from the view's
            // current state.
            if (webView.incognito != appSettings.isIncognito()) {
                webView.incognito = appSettings.isIncognito();
                webView.setForIncognitoMode(webView.incognito);
            }

            // A text size index from 0 to 4 maps to zoom 50 to 150 in steps of 25, so index 3
            // gives 125. Any other value falls back to 100.
            switch (appSettings.getTextSize()) {
                case 0:
                    settings.setTextZoom(50);
                    break;
                case 1:
                    settings.setTextZoom(75);
                    break;
                case 2:
                    settings.setTextZoom(100);
                    break;
                case 3:
                    settings.setTextZoom(125);
                    break;
                case 4:
                    settings.setTextZoom(150);
                    break;
                default:
                    settings.setTextZoom(100);
                    break;
            }
            // The DNT header is added to or removed from the view's request headers on every call,
            // keeping it in step with the setting.
            if (appSettings.isDoNotTrack()) {
                webView.requestHeaders.put("DNT", "1");
            } else {
                webView.requestHeaders.remove("DNT");
            }
            // Open mode 0 enables multiple windows, and any other mode disables them.
            if (appSettings.getOpenMode() == 0) {
                settings.setSupportMultipleWindows(true);
            } else {
                settings.setSupportMultipleWindows(false);
            }
            // Images load automatically only when CommonUtils.shouldUseVpn() returns true.
            if (CommonUtils.shouldUseVpn()) {
                settings.setLoadsImagesAutomatically(true);
            } else {
                settings.setLoadsImagesAutomatically(false);
            }
        }
    }
}
