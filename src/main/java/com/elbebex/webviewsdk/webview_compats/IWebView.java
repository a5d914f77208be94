package com.elbebex.webviewsdk.webview_compats;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewDebug;

import java.util.Map;

/**
 * Engine-neutral view API. Callbacks through the System adapters receive an IWebView, not the
 * platform WebView.
 */
public interface IWebView {

    /**
     * 译《Loads the given URL》 加载给定的 url。
     *
     * @param url
     */
    void loadUrl(String url);

    void evaluateJavascript(String script, IValueCallback<String> callback);

    void saveWebArchive(String filename, IValueCallback<String> callback);

    /**
     * 译《Loads the given URL with the specified additional HTTP headers.》 加载给定的URL指定的额外的 HTTP 标头。
     * @param url
     * @param additionalHttpHeaders
     */
    void loadUrlWithHeaders(String url, Map<String, String> additionalHttpHeaders);

    /**
     *  译《Reloads the current URL》 重新加载当前页
     */
    public void reload();

    /**
     * 译《Gets whether this WebView has a back history item》 获取此 WebView 是否有后退历史项
     * @return
     */
    public boolean canGoBack();

    /**
     * 后退到上一个历史项
     */
    public void goBack();

    /**
     * 译《Gets whether this WebView has a forward history item》 获取此 WebView 是否具有前进的历史的项
     * @return
     */
    public boolean canGoForward();

    public WebViewListener getWebStorage();

    /**
     * 前进到下一个历史项
     */
    public void goForward();

    public void sendWebViewTransport(Message msg);

    public void clearCache();

    public void clearHistory();

    /**
     * Exported to view-debugging tools under the "webview" category, as getUrl is.
     */
    @ViewDebug.ExportedProperty(category = "webview")
    public String getTitle();

    public int getProgress();

    public void pauseTimers();

    public void setDownloadListener(IDownloadListener listener);

    public HitTestResult getHitTestResult();

    /**
     * The base result reports type 0, the platform's unknown type, and a null extra.
     * HitTestResultAdapter overrides both getters.
     */
    public class HitTestResult {
        private String extra;
        private int type = 0;

        public int getType() {
            return type;
        }

        public String getExtra() {
            return extra;
        }
    }

    public void destroy();

    public void stopLoading();

    public void clearWebViewDatabase();

    public void setWebViewClient(WebViewClient2 webViewClient);

    /**
     * WebChromeClientAdapter hands listener callbacks the IWebView it was built with, not the
     * platform view argument.
     */
    public void setWebChromeClient(WebChromeListener listener);

    public IWebResponse getResponse();

    public IWebSettings getSettings();

    @ViewDebug.ExportedProperty(category = "webview")
	public String getUrl();

    public Bitmap getFavicon();

    public void requestFocusNodeHref(Message msg);

    public void resumeTimers();

    public void onPause();

    public IWebBackForwardList copyBackForwardList();

    public IWebBackForwardList saveState(Bundle outState);

    /**
     * @param inState
     * @return
     */
    public IWebBackForwardList restoreState(Bundle inState);

    public void onResume();

    /**
     * CookieManagerAdapter acts on the process-wide platform CookieManager, so its changes reach
     * every WebView in the process.
     */
    public ICookieManager getCookieManager();

    public boolean pageDown(boolean bottom);

    public boolean pageUp(boolean top);

    public void setWebContentsDebuggingEnabled(boolean enabled);

    public View getView();
}
