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

    void postJavascript(String url, IValueCallback<String> callback);

    /**
     * 译《Loads the given URL with the specified additional HTTP headers.》 加载给定的URL指定的额外的 HTTP 标头。
     * @param url
     * @param additionalHttpHeaders
     */
    void loadUrlWithHeaders(String url, Map<String, String> additionalHttpHeaders);

    /**
     *  译《Stops the current load》 停止当前加载
     */
    public void stopLoading();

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

    public WebViewListener getWebViewListener();

    /**
     * 前进到下一个历史项
     */
    public void goForward();

    public void requestImageRef(Message msg);

    public void zoomIn();

    public void zoomOut();

    /**
     * Exported to view-debugging tools under the "webview" category, as getUrl is.
     */
    @ViewDebug.ExportedProperty(category = "webview")
    public String getTitle();

    public int getProgress();

    public void clearCache();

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

    public void onPause();

    public void destroy();

    public void onResume();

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

    public void clearHistory();

    public void clearFormData();

    public IWebBackForwardList copyBackForwardList();

    public IWebBackForwardList saveState(Bundle outState);

    /**
     * @param inState
     * @return
     */
    public IWebBackForwardList restoreState(Bundle inState);

    public void clearMatches();

    /**
     * CookieManagerAdapter acts on the process-wide platform CookieManager, so its changes reach
     * every WebView in the process.
     */
    public ICookieManager getCookieManager();

    public boolean setVerticalScrollEnabled(boolean scroll);

    public boolean setScrollEnabled(boolean scroll);

    public void setNetworkAvailable(boolean networkUp);

    public View getView();
}
