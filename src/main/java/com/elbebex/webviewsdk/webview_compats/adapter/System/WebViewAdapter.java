/*
 * Wraps one system WebView behind the SDK's IWebView interface. Navigation, loading and lifecycle
 * calls go straight to the WebView. Platform results such as back/forward lists, hit-test results
 * and settings come back wrapped in adapter types. Listener objects are wrapped the other way
 * before registration, and each adapter gets this instance so callbacks hand IWebView, not
 * WebView, to SDK code. Settings, cookie manager and web storage adapters are created on first
 * request and reused afterwards.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.elbebex.webviewsdk.webview_compats.ICookieManager;
import com.elbebex.webviewsdk.webview_compats.IDownloadListener;
import com.elbebex.webviewsdk.webview_compats.IValueCallback;
import com.elbebex.webviewsdk.webview_compats.IWebBackForwardList;
import com.elbebex.webviewsdk.webview_compats.IWebResponse;
import com.elbebex.webviewsdk.webview_compats.IWebSettings;
import com.elbebex.webviewsdk.webview_compats.IWebView;
import com.elbebex.webviewsdk.webview_compats.WebChromeListener;
import com.elbebex.webviewsdk.webview_compats.WebViewClient2;
import com.elbebex.webviewsdk.webview_compats.WebViewListener;

import java.io.ByteArrayInputStream;
import java.util.Map;

/**
 * Adapts the system {@link WebView} to {@link IWebView}.
 */
public final class WebViewAdapter implements IWebView {
	

	/* == VARIABLES == */
	
	/** The {@link WebSettings} for this {@link WebView}.**/
	private WebSettingsAdapter settingsAdapter;

	/**
	 * This field and the next are created lazily by their getters and then reused for the life of
	 * this adapter.
	 */
	private CookieManagerAdapter cookieManagerAdapter = null;
	private WebStorageAdapter storageAdapter = null;

	private WebView webView;
	/**
	 * 页面消息通知回调
	 */
	private WebViewClient2 clientCallback;

	/* == PUBLIC == */
	
	/** Wraps the given system {@link WebView}. */
	public WebViewAdapter(WebView android) {
		this.webView = android;
	}
	
	@Override
	public final View getView() {
		return webView;
	}
	
	@Override
	public final IWebBackForwardList saveState(Bundle args) {
		WebBackForwardList list = webView.saveState(args);
		// The platform returns null when there is nothing to save, and that null is passed on
		// rather than wrapped.
		if(list == null) {
			return null;
		}
		return new SystemWebBackForwardList(list);
	}
	
	@Override
	public final void requestFocusNodeHref(Message hrefMsg) {
		webView.requestFocusNodeHref(hrefMsg);
	}
	
	@Override
	public final void setDownloadListener(IDownloadListener listener) {
		// A null listener is passed through as null, which removes any listener registered before.
		webView.setDownloadListener(listener == null ? null : new DownloadListenerAdapter(listener));
	}
	
	@Override
	public final void setWebChromeClient(WebChromeListener chromeClient) {
		// Each call registers a fresh adapter and replaces the previous chrome client; passing
		// this lets callbacks reach the IWebView.
		webView.setWebChromeClient(new WebChromeClientAdapter(chromeClient, this));
	}
	
	@Override
	public final void setWebViewClient(WebViewClient2 client) {
		this.clientCallback = client;
		webView.setWebViewClient(new WebViewClientAdapter(client, this));
	}
	
	@Override
	public final void loadUrl(String url) {
		webView.loadUrl(url);
	}

	@Override
	public final void evaluateJavascript(String script, IValueCallback<String> valueCallback) {
		// A null callback is passed as null, so the script runs and its result is dropped.
		webView.evaluateJavascript(script, (valueCallback == null) ? null : new ResultCallbackAdapter<String>(valueCallback));
	}

	@Override
	public final void loadUrlWithHeaders(String url, Map<String, String> additionalHttpHeaders) {
		webView.loadUrl(url, additionalHttpHeaders);
	}
	
	@Override
	public final boolean pageUp(boolean top) {
		return webView.pageUp(top);
	}
	
	@JavascriptInterface
	@SuppressLint("JavascriptInterface")
	public final void addJavascriptInterface(Object object, String name) {
		webView.addJavascriptInterface(object, name);
	}
	
	@Override
	public final IWebBackForwardList restoreState(Bundle args) {
		WebBackForwardList list = webView.restoreState(args);
		if(list == null) {
			return null;
		}
		return new SystemWebBackForwardList(list);
	}

	@Override
	public final ICookieManager getCookieManager() {
		if(cookieManagerAdapter == null) {
			cookieManagerAdapter = new CookieManagerAdapter(webView);
		}
		return cookieManagerAdapter;
	}
	
	@Override
	public final void sendWebViewTransport(Message msg) {
		// msg.obj must be a WebView.WebViewTransport, as supplied with a new-window request;
		// anything else throws ClassCastException. Once the WebView is set, sendToTarget hands the
		// message back to its handler.
		WebView.WebViewTransport trans = (WebView.WebViewTransport) msg.obj;
		trans.setWebView(webView);
        msg.sendToTarget();
	}
	
	@Override
	public final void saveWebArchive(String filename, IValueCallback<String> valueCallback) {
		// With autoname false, the platform treats filename as the full target path.
		webView.saveWebArchive(filename, false, new ResultCallbackAdapter<String>(valueCallback));
	}
	
	@Override
	public final boolean pageDown(boolean bottom) {
		return webView.pageDown(bottom);
	}
	
	@Override
	public final WebViewListener getWebStorage() {
		if(storageAdapter == null)
			storageAdapter = new WebStorageAdapter();
		return storageAdapter;
	}
	
	@Override
	public final void setWebContentsDebuggingEnabled(boolean enabled) {
		// The call is static, so it applies to every WebView in the process. Below KITKAT it is
		// skipped.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			WebView.setWebContentsDebuggingEnabled(enabled);
	}

	@Override
	public final IWebResponse getResponse() {
		// Builds a new plain-mode ResourceResponseWrapper on every call, with MIME type
		// text/plain, encoding "utf8" and an in-memory stream.
		return new ResourceResponseWrapper("text/plain","utf8",new ByteArrayInputStream("".getBytes()));
	}

	@Override
	public final void clearWebViewDatabase() {
		final WebViewDatabase db = WebViewDatabase.getInstance(webView.getContext());

		try {
			db.clearFormData();
			db.clearHttpAuthUsernamePassword();

			// clearUsernamePassword and the icon database are only cleared on devices below
			// JELLY_BEAN_MR2.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				db.clearUsernamePassword();
				WebIconDatabase.getInstance().removeAllIcons();			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void destroy() {
		webView.destroy();
	}
	
	@Override
	public final void stopLoading() {
		webView.stopLoading();
	}
	
	@Override
	public final void reload() {
		webView.reload();
	}
	
	@Override
	public final boolean canGoBack() {
		return webView.canGoBack();
	}
	
	@Override
	public final void goBack() {
		webView.goBack();
	}

	@Override
	public final boolean canGoForward() {
		return webView.canGoForward();
	}
	
	@Override
	public final void goForward() {
		webView.goForward();
	}
	
	@Override
	public final HitTestResult getHitTestResult() {
		WebView.HitTestResult result = webView.getHitTestResult();
		// A null platform result is returned as null instead of being wrapped.
		if(result == null)
			return null;
		return new HitTestResultAdapter(result);
	}
	
	@Override
	public final String getUrl() {
		return webView.getUrl();
	}
	
	@Override
	public final String getTitle() {
		return webView.getTitle();
	}
	
	@Override
	public final Bitmap getFavicon() {
		return webView.getFavicon();
	}
	
	@Override
	public final int getProgress() {
		return webView.getProgress();
	}
	
	@Override
	public final void pauseTimers() {
		webView.pauseTimers();
	}
	
	@Override
	public final void resumeTimers() {
		webView.resumeTimers();
	}
	
	@Override
	public final void onPause() {
		webView.onPause();
	}
	
	@Override
	public final void onResume() {
		webView.onResume();
	}

	@Override
	public final void clearCache() {
		// true also removes disk-cached files, not only the in-memory cache.
		webView.clearCache(true);
	}
	
	@Override
	public final void clearHistory() {
		webView.clearHistory();
	}
	
	@Override
	public final IWebBackForwardList copyBackForwardList() {
		WebBackForwardList list = webView.copyBackForwardList();
		if(list == null) {
			return null;
		}
		return new SystemWebBackForwardList(list);
	}
	
	@Override
	public final IWebSettings getSettings() {
		// If the platform returns null, null is stored, so the next call asks the WebView again.
		if(settingsAdapter == null) {
			WebSettings settings = webView.getSettings();
			settingsAdapter = (settings == null) ? null : new WebSettingsAdapter(settings);
		}
		return settingsAdapter;
	}
	
}
