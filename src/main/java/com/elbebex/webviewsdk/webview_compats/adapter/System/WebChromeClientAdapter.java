/*
 * Registers with the platform as a WebChromeClient and forwards its callbacks to an app
 * WebChromeListener. Platform types are translated into this SDK's wrappers on the way. Every
 * method does nothing, or returns null or false, when the listener is null. Callbacks that give
 * the listener a view pass the IWebView supplied at construction, not the platform WebView they
 * received; onJsConfirm passes null instead when the platform view is null.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.elbebex.webviewsdk.webview_compats.IWebView;
import com.elbebex.webviewsdk.webview_compats.WebChromeListener;

public final class WebChromeClientAdapter extends WebChromeClient {
	/**
	 * May be null; every method checks it before forwarding anything.
	 */
	private WebChromeListener listener;
	/**
	 * Passed to listener callbacks in place of the platform WebView. The incoming view is never
	 * checked against it.
	 */
	private IWebView webView = null;

	public WebChromeClientAdapter(WebChromeListener listener, IWebView webView) {
		this.listener = listener;
		this.webView = webView;
	}

	public final Bitmap getDefaultVideoPoster() {
		if (listener != null) {
			return listener.getDefaultVideoPoster();
		}

		return null;
	}

	public final View getVideoLoadingProgressView() {
		if (listener != null) {
			return listener.getVideoLoadingProgressView();
		}

		return null;
	}

	public final void getVisitedHistory(ValueCallback<String[]> callback) {
		if (listener != null) {
			ValueCallbackAdapter<String[]> adapter = new ValueCallbackAdapter<>(
					callback);
		}
	}

	public final void onCloseWindow(WebView view) {
		if (listener != null) {
			WebViewAdapter localWebViewAdapter = new WebViewAdapter(view);
		}
	}

	/**
	 * A fresh ConsoleMessageAdapter is built for each message, and the listener's boolean answer
	 * is returned to the platform unchanged.
	 */
	public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		if (listener != null) {
			ConsoleMessageAdapter adapter = new ConsoleMessageAdapter(
					consoleMessage);
			return listener.onConsoleMessage(adapter);
		}

		return false;
	}

	/**
	 * The platform view is dropped; only the two flags and resultMsg reach the listener. Returning
	 * true obliges the listener to complete resultMsg, for example through
	 * IWebView.sendWebViewTransport; false means no window is created.
	 */
	public final boolean onCreateWindow(WebView view,
			boolean isDialog, boolean isUserGesture,
			Message resultMsg) {
		if (listener != null) {
			boolean res = listener.onCreateWindow(isDialog, isUserGesture,
					resultMsg);
			return res;
		}

		return false;
	}

	public final void onExceededDatabaseQuota(String url,
			String databaseIdentifier, long currentQuota,
			long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		if (listener != null) {
			QuotaUpdaterWrapper updaterWrapper = new QuotaUpdaterWrapper(
					quotaUpdater);
		}
	}

	public final void onGeolocationPermissionsHidePrompt() {

	}

	/**
	 * Each prompt gets a fresh GeolocationCallbackAdapter, so whatever the listener decides is
	 * retained by the platform for that origin.
	 */
	public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		if (listener != null) {
			listener.onGeolocationPermissionsShowPrompt(origin,
					new GeolocationCallbackAdapter(callback));
		}
	}

	public final void onHideCustomView() {
		if (listener != null) {
			listener.onHideCustomView();
		}
	}

	public final boolean onJsAlert(WebView view, String url,
			String message, JsResult result) {
		if (listener != null) {
			JsResultAdapter localJsResultAdapter = new JsResultAdapter(result);
			// The listener gets the stored IWebView. The platform view is not passed on.
			return this.listener.onJsAlert(webView, url, message,
					localJsResultAdapter);
		}

		return false;
	}

	public final boolean onJsConfirm(WebView view, String url,
			String message, JsResult result) {
		if (listener != null) {
            // A null platform view becomes a null IWebView, and a null result becomes a null
            // IJsResult. onJsAlert, by contrast, passes the stored view and a wrapper regardless.
            IWebView adapter = view == null? null:webView;
			JsResultAdapter localJsResultAdapter = result == null? null:(new JsResultAdapter(
					result));
			boolean res = this.listener.onJsConfirm(adapter,
					url, message, localJsResultAdapter);
			return res;
		}

		return false;
	}

	public final boolean onJsPrompt(WebView view, String origin,
			String message, String defaultValue, JsPromptResult result) {
		// WebChromeListener has no prompt hook, so a present listener only enables the platform's
		// default prompt handling through super. With no listener the answer is false.
		if (listener != null) {
			boolean res = super.onJsPrompt(view, origin, message,
					defaultValue, result);
			return res;
		}

		return false;
	}

	public final void onProgressChanged(WebView view, int progress) {
		if (listener != null) {
			listener.onProgressChanged(webView, progress);
		}
	}

	public final void onReachedMaxAppCacheSize(long requiredStorage,
			long quota, WebStorage.QuotaUpdater quotaUpdater) {
		if (listener != null) {
			QuotaUpdaterWrapper updaterWrapper = new QuotaUpdaterWrapper(
					quotaUpdater);
		}
	}

	/**
	 * The parameter shadows the field, so this.webView is needed to pass the stored IWebView
	 * rather than the platform view.
	 */
	public final void onReceivedIcon(WebView webView, Bitmap icon) {
		if (listener != null) {
			listener.onReceivedIcon(this.webView, icon);
		}
	}

	public final void onReceivedTitle(WebView webView, String title) {
		if (listener != null) {
			listener.onReceivedTitle(this.webView, title);
		}
	}

	public final void onReceivedTouchIconUrl(WebView view,
			String url, boolean precomposed) {

	}

	public final void onRequestFocus(WebView view) {
		if (listener != null) {
			WebViewAdapter localWebViewAdapter = new WebViewAdapter(view);
		}
	}

	public final void onShowCustomView(View view,
			int requestedOrientation, CustomViewCallback callback) {
		if (listener != null) {
			CustomViewCallbackAdapter localCustomViewCallbackAdapter = new CustomViewCallbackAdapter(
					callback);
		}
	}

	/**
	 * Wraps the platform callback so the listener can report, through onCustomViewHidden, that it
	 * has removed the custom view.
	 */
	public final void onShowCustomView(View view,
			CustomViewCallback callback) {
		if (listener != null) {
			listener.onShowCustomView(view, new CustomViewCallbackAdapter(
					callback));
		}
	}

	/**
	 * ValueCallbackAdapter throws IllegalArgumentException if filePathCallback is null. Returning
	 * false tells the platform that no chooser is shown. True means the listener will deliver the
	 * chosen Uri[] array, or null to cancel, through the adapter.
	 */
	public final boolean onShowFileChooser(WebView view,
			ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		if (listener != null) {
			ValueCallbackAdapter<Uri[]> uriValueCallbackAdapter = new ValueCallbackAdapter<Uri[]>(
					filePathCallback);
			FileChooserParamsAdapter chooserParamsAdapter = new FileChooserParamsAdapter(
					fileChooserParams);
			return listener.onShowFileChooser(
					uriValueCallbackAdapter, chooserParamsAdapter);
		}

		return false;
	}
}
