/*
 * Wraps an IWebView from WebViewFactory inside a FrameLayout. The constructor configures settings,
 * clients, cookies and the download listener, and the public methods forward navigation, lifecycle
 * and settings calls to it. On a long press, onLongClick asks the web view to fill a message with
 * the pressed node's href. The main-thread handler then picks a menu string array, and
 * showLinkMenu maps the chosen label to an action. dispatchTouchEvent records the last touch
 * point, which is used to place that menu. loadUrl remembers lastUrl, which reload and getUrl use
 * in place of the bundled home page. After destroy, webView is null and the null-checked getters
 * return defaults.
 */
package com.melrara.browser.webcore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.elbebex.webviewsdk.WebViewFactory;
import com.elbebex.webviewsdk.webview_compats.IValueCallback;
import com.elbebex.webviewsdk.webview_compats.IWebHistoryItem;
import com.elbebex.webviewsdk.webview_compats.IWebSettings;
import com.elbebex.webviewsdk.webview_compats.IWebView;
import com.melrara.api.utils.ClipboardUtils;
import com.melrara.api.utils.ColorUtils;
import com.melrara.browser.BrowserApp;
import com.melrara.browser.R;
import com.melrara.browser.activity.tab.TabManager;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.utils.CommonUtils;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.browser.view.dialog.MenuDialog;
import com.melrara.framework.util.LogUtils;
import com.melrara.framework.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixedWebView extends FrameLayout implements View.OnLongClickListener {

    public static final String TAG = "MixedWebView";
    private View placeholderView = null;
    /**
     * Sent with every loadUrl call while non-empty. An empty map makes loadUrl use the plain
     * loadUrl path.
     */
    public Map<String, String> requestHeaders = new HashMap<>();
    public IWebView webView = null;
    /**
     * Last touch coordinates relative to this layout, updated on every dispatched event and passed
     * to MenuDialog as the menu's position.
     */
    private int lastTouchX = 0;
    private int lastTouchY = 0;

    /**
     * Read from preferences once in the constructor. Changing the preference later affects this
     * view only if setForIncognitoMode is called again.
     */
    public boolean incognito = false;

    /**
     * Last non-empty URL given to loadUrl. reload and getUrl use it whenever the engine is showing
     * the bundled home page.
     */
    private String lastUrl = null;


    public MixedWebView(Context context) {
        this(context, null);
    }

    public MixedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);


        // The factory can return null. The constructor then returns with no child view and webView
        // stays null, which only the null-checked methods handle.
        webView = new WebViewFactory(getContext()).create();

        if (webView == null) {
            return;
        }

        if (getPreferences().isInspect()) {
            webView.setWebContentsDebuggingEnabled(true);
        } else {
            webView.setWebContentsDebuggingEnabled(false);
        }

        incognito = getPreferences().isIncognito();

        IWebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);

        settings.useWideViewPort();

        settings.enableOverviewMode();

        settings.enableInitialFocus();
        settings.enableZoom();

        settings.setupZoomControls();

        // Multiple-window support is turned on only when the open-mode preference is 0.
        if (getPreferences().getOpenMode() == 0) {
            settings.setSupportMultipleWindows(true);
        } else {
            settings.setSupportMultipleWindows(false);
        }

        settings.enableSmoothTransition();

        settings.setPluginState(IWebSettings.PluginState.ON);

        settings.setDefaultZoom(IWebSettings.ZoomDensity.MEDIUM);
        settings.setRenderPriority(IWebSettings.RenderPriority.HIGH);

        settings.hideZoomControls();
        settings.allowFileAccess();
        settings.enableFileAccess();
        settings.enableDomStorage();
        settings.enableDatabase();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.enableMixedContent();
        }
        // Applied after the general settings so the incognito choice has the final say on cache
        // mode, app cache, geolocation and form data.
        setForIncognitoMode(incognito);

        // Cache and database files go into private app directories named cache and db (getDir mode
        // 0).
        settings.setAppCachePath(webView.getView().getContext().getDir("cache", 0).getPath());
        settings.limitAppCacheSize();
        settings.setDatabasePath(webView.getView().getContext().getDir("db", 0).getPath());

        settings.enableJavaScriptOpenWindows();

        // The user agent is reset first and then read back, so the fixed suffix is appended to the
        // string the engine reports after the reset.
        getWebSettings().setUserAgentString(null);
        settings.setUserAgentString(getWebSettings().getUserAgentString() + " linksurebrowser ");
        webView.getCookieManager().setAcceptCookie2();

        webView.getCookieManager().setAcceptThirdPartyCookies2();

        // Images load automatically only when CommonUtils.shouldUseVpn returns true.
        if (CommonUtils.shouldUseVpn()) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }

        webView.getView().setFocusable(true);
        webView.getView().setFocusableInTouchMode(true);
        webView.getView().setClickable(true);
        webView.getView().setLongClickable(true);
        webView.setWebChromeClient(new MixedWebChromeClient(this));
        webView.setWebViewClient(new MixedWebViewClient(this));

        // -1 is MATCH_PARENT for both dimensions, so the engine's view fills this layout.
        addView(webView.getView(), new FrameLayout.LayoutParams(-1, -1));
        // Long presses on the inner view come to onLongClick, which starts the context-menu flow.
        webView.getView().setOnLongClickListener(this);

        // Kept in a field so destroy can release it after the listener is detached.
        downloadHandler = new DownloadConfirmHandler(getContext());
        webView.setDownloadListener(downloadHandler);

    }

    private void resumeCore() {
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    private void pauseCore() {
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    /**
     * Failures, including a null webView, are logged and not thrown, so callers can run this from
     * lifecycle callbacks unconditionally.
     */
    public final void resume() {
        try {
            webView.onResume();
            resumeCore();
        } catch (Exception e) {
            LogUtils.logError("web on resume error");
        }
    }

    /**
     * Empty or null URLs are ignored and leave lastUrl unchanged. Any load in progress is stopped
     * before the new one starts.
     */
    public final void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            lastUrl = url;
            stopLoading();
            if (requestHeaders.size() > 0) {
                webView.loadUrlWithHeaders(url, requestHeaders);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    public final void evaluateJavascript(String script, IValueCallback<String> valueCallback) {
        webView.evaluateJavascript(script, valueCallback);
    }

    /**
     * The action is chosen by comparing the chosen label with localized string resources. The menu
     * arrays must therefore contain exactly these strings, and an unmatched label only closes the
     * menu.
     */
    public final void showLinkMenu(final List<String> menuItems, final String linkUrl) {
        final MenuDialog menu = new MenuDialog(getContext());

        menu.show(this, lastTouchX, lastTouchY, menuItems, new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menu.dismiss();

                String item = menuItems.get(position);
                if (item.equals(ColorUtils.getResources().getString(R.string.web_menu_open_image))) {
                    Intent intent = new Intent("com.melrara.browser.media.photo");
                    intent.setPackage(getContext().getPackageName());
                    intent.putExtra("path", linkUrl);
                    getContext().startActivity(intent);
                } else if (item.equals(ColorUtils.getResources().getString(R.string.web_menu_save_image))) {
                    EventBusUtils.postEvent(2012, linkUrl);
                } else if (item.equals(ColorUtils.getResources().getString(R.string.web_menu_share_image))) {
                    CommonUtils.shareText(getContext(), "", linkUrl);
                } else if (item.equals(getContext().getString(R.string.web_menu_open_new_window))) {
                    // Event 2010 is posted before the new tab is created.
                    EventBusUtils.postEvent(2010);
                    TabManager.getInstance(getContext()).newTab(linkUrl);
                } else if (item.equals(getContext().getString(R.string.web_menu_open_in_background))) {
                    TabManager.getInstance(getContext()).newTabAfterCurrent(linkUrl);
                } else if (item.equals(getContext().getString(R.string.web_menu_copy_link))) {
                    ClipboardUtils.copyText(linkUrl);
                    ToastUtils.showToast(getContext(), R.string.msg_copy_success);
                } else if (item.equals(getContext().getString(R.string.web_menu_save_web))) {
                    EventBusUtils.postEvent(2013);
                }
            }
        });
    }

    public final void setImageLoading(boolean enable) {
        webView.getSettings().setLoadsImagesAutomatically(enable);
    }

    public final boolean pageUp(boolean top) {
        return webView.pageUp(top);
    }

    public final boolean pageDown(boolean bottom) {
        return webView.pageDown(bottom);
    }

    public final void pause() {
        try {
            webView.onPause();
            pauseCore();
        } catch (Exception e) {
            LogUtils.logError("web on onPause error");
        }
    }

    public final void setJavaScriptEnabled(boolean flag) {
        webView.getSettings().setJavaScriptEnabled(flag);
    }

    /**
     * On the bundled home page with a remembered URL, the remembered URL is loaded again instead
     * of reloading the home page. For example, after loadUrl of a remote page followed by a return
     * to home.html, reload reopens that remote page.
     */
    public final void reload() {
        stopLoading();
        if ("file:///android_asset/page/home.html".equals(webView.getUrl()) && !TextUtils.isEmpty(lastUrl)) {
            webView.loadUrl(lastUrl);
        } else {
            webView.reload();
        }
    }

    public final void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * Set on ACTION_DOWN. It stays -1 until the first down event, so an up event that arrives
     * before any down is measured from -1.
     */
    int downY = -1;
    int downX = -1;
    /**
     * This initializer runs after the super constructor and before the constructor body, so
     * getContext is already available.
     */
    int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Coordinates are recorded for every action, so a long press leaves the press point here
        // for showLinkMenu.
        lastTouchX = (int) ev.getX();
        lastTouchY = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float upY = ev.getY();
                // Only vertical travel counts. For example, with a touch slop of 24 px, a down at
                // y=100 and an up at y=130 differ by 30, so event 2015 is posted, while a
                // horizontal swipe never posts it.
                if (Math.abs(upY - downY) > touchSlop) {
                    EventBusUtils.postEvent(2015, null, null);
                }
                break;
        }
        // The event is always passed on, so this recording never consumes touches.
        return super.dispatchTouchEvent(ev);
    }


    public final boolean canGoBack() {
        if (webView != null) {
            return webView.canGoBack();
        }
        return false;
    }

    /**
     * The back-forward list is read after navigating, so the returned item is the entry now
     * current. The result is null if there is no webView or the call throws.
     */
    public final IWebHistoryItem goBack() {
        try {
            if (webView != null) {
                webView.goBack();
                return webView.copyBackForwardList().getCurrentItem();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final boolean canGoForward() {
        if (webView != null) {
            return webView.canGoForward();
        }
        return false;
    }

    public Bitmap getFavicon() {
        if (webView != null) {
            return webView.getFavicon();
        }
        return null;
    }

    public IWebView.HitTestResult getHitTestResult() {
        if (webView != null) {
            return webView.getHitTestResult();
        }
        return null;
    }

    public AppSettings getPreferences() {
        return BrowserApp.getInstance().settings;
    }

    public int getProgress() {
        if (webView != null) {
            return webView.getProgress();
        }
        return 0;
    }


    public String getRealUrl() {
        if (webView != null) {
            return webView.getUrl();
        }
        return null;
    }

    Map<String, String> getRequestHeaders() {
        return this.requestHeaders;
    }

    /**
     * The bundled home page's raw title, home.html, is replaced by an empty string.
     */
    public String getTitle() {
        if (webView != null) {
            String title = webView.getTitle();
            if (TextUtils.equals(title, "home.html")) {
                return "";
            } else {
                return webView.getTitle();
            }
        }
        return "";
    }

    /**
     * Reports the remembered URL, not the asset path, while the home page is showing, which
     * matches what reload will load.
     */
    public String getUrl() {
        if (webView != null) {
            if ("file:///android_asset/page/home.html".equals(webView.getUrl()) && !TextUtils.isEmpty(lastUrl)) {
                return lastUrl;
            }
            return webView.getUrl();
        }
        return null;
    }

    public IWebSettings getWebSettings() {
        return webView.getSettings();
    }

    public final IWebHistoryItem goForward() {
        try {
            if (webView != null) {
                webView.goForward();
                return webView.copyBackForwardList().getCurrentItem();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Detaches clients and the download listener and releases the download handler before
     * destroying the engine, then nulls webView. A second call does nothing.
     */
    public final void destroy() {
        if (webView != null) {
            removeAllViews();
            webView.onPause();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.pauseTimers();
                webView.stopLoading();
            }
            webView.getSettings().setJavaScriptEnabled(false);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.setDownloadListener(null);
            downloadHandler.release();
            webView.destroy();
            webView = null;
        }
    }

    public final void clearCache() {
        webView.clearCache();
    }

    /**
     * The return value is false except for type 9, so for the handled types the menu appears
     * through the handler and the press is not reported as consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        try {
            IWebView.HitTestResult hitTestResult = getHitTestResult();
            if (hitTestResult == null) {
                return false;
            }

            // A type-0 result, or any type other than 5, 7 or 8 below, produces no menu.
            if (hitTestResult.getType() == 0) {
                return false;
            }

            if (hitTestResult.getType() == 9) {
                return true;
            }

            if (webView == null) {
                return false;
            }

            Handler handler = this.handler;
            Message obtain = null;
            IWebView iWebView = null;

            // The hit type goes into msg.obj so the handler can pick the matching menu array once
            // the href data arrives.
            switch (hitTestResult.getType()) {
                case 5: {
                    obtain = handler.obtainMessage(100, 5);
                    iWebView = webView;
                    break;
                }
                case 7: {
                    obtain = handler.obtainMessage(100, 7);
                    iWebView = webView;
                    break;
                }
                case 8: {
                    obtain = handler.obtainMessage(100, 8);
                    iWebView = webView;
                    break;
                }
                default:
                    return false;
            }

            // Fills the message's data with url and src and delivers it later to handler on the
            // main looper.
            iWebView.requestFocusNodeHref(obtain);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }


    /**
     * Cache mode -1 is used when caching is enabled and 2 otherwise, the same two values
     * setForIncognitoMode uses.
     */
    public void setCacheEnabled(boolean cached) {
        IWebSettings iWebSettings = getWebSettings();
        if (iWebSettings != null) {
            int size = -1;
            if (!cached) {
                size = 2;
            }
            iWebSettings.setCacheMode(size);
        }
    }

    /**
     * Requires webView, because the settings are read from it. The two branches set the same
     * options with opposite values, so calling it again switches the mode fully.
     */
    public void setForIncognitoMode(boolean incognito) {
        IWebSettings webSettings = getWebSettings();
        if (incognito) {
            webSettings.setGeolocationEnabled(false);
            webSettings.setAppCacheEnabled(false);
            webSettings.setCacheMode(2);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webSettings.setSavePassword(false);
            }
            webSettings.setSaveFormData(false);
        } else {
            webSettings.setGeolocationEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setCacheMode(-1);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webSettings.setSavePassword(true);
            }
            webSettings.setSaveFormData(true);
        }

    }

    /**
     * Listeners go to the engine's own view, because that view, not this layout, receives the
     * page's touches.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        webView.getView().setOnTouchListener(listener);
    }


    /**
     * Does not touch the engine. It stores the value under textsize and posts event 2009 so that
     * listeners apply it.
     */
    public void setTextZoom(int textZoom) {
        BrowserApp.getInstance().settings.putIntSetting("textsize", textZoom);
        EventBusUtils.postEvent(2009, null, null);
    }


    /**
     * Bound to the main looper, so menus are built on the UI thread even if the engine delivers
     * the href message from elsewhere.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message arrives after the long press, so the view may already be destroyed. In
            // that case nothing is shown.
            if (webView == null || getHitTestResult() == null) {
                return;
            }

            List<String> list = new ArrayList<>();
            String url;
            if (msg.what == 100) {
                url = (String) msg.getData().get("url");
                String src = (String) msg.getData().get("src");
                LogUtils.logInfo("web menu url=" + url);
                LogUtils.logInfo("web menu src=" + src);

                // A link without an href falls back to its src. For example, url empty and src set
                // to an image address gives url equal to that address.
                if (TextUtils.isEmpty(url)) {
                    url = src;
                }

                // Only a message whose obj is the boxed hit type and whose url or src is non-empty
                // produces a menu.
                if (!TextUtils.isEmpty(url) && msg.obj instanceof Integer) {
                    switch ((Integer) msg.obj) {
                        // 是一个图像
                        case 5: {
                            list.addAll(Arrays.asList(getContext().getResources().getStringArray(R.array.web_menu_image)));
                            showLinkMenu(list, getHitTestResult().getExtra());
                            break;
                        }
                        // 是一个链接
                        case 7: {
                            list.addAll(Arrays.asList(ColorUtils.getResources().getStringArray(R.array.web_menu_anchor)));
                            showLinkMenu(list, getHitTestResult().getExtra());
                            break;
                        }

                        // 这是一个带有图片的链接
                        case 8: {
                            list.addAll(Arrays.asList(getContext().getResources().getStringArray(R.array.web_menu_anchor)));
                            // This case passes the URL from the message data, while cases 5 and 7
                            // pass the hit result's extra.
                            showLinkMenu(list, url);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Assigned in the constructor after the field initializers run. destroy calls release on it.
     */
    private DownloadConfirmHandler downloadHandler;
}
