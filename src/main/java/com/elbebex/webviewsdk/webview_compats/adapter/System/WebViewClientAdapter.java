/*
 * Registered as the platform WebViewClient, it turns page events into calls on the SDK's
 * WebViewClient2. Each callback passes the wrapping IWebView instead of the raw WebView. Every
 * forwarded call is skipped when no listener is set. Both overloads of request interception and of
 * URL overriding lead into the String-URL form, so each is decided in one place. Intercepted
 * responses are returned to the platform wrapped in ResourceResponseWrapper.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elbebex.webviewsdk.webview_compats.IWebResponse;
import com.elbebex.webviewsdk.webview_compats.IWebView;
import com.elbebex.webviewsdk.webview_compats.WebViewClient2;

/**
 * 
 * 页面事件监听器
 */
public final class WebViewClientAdapter extends WebViewClient {
	
	/**
	 * May be null; each callback then does nothing, or returns the value that lets the WebView
	 * continue normally.
	 */
	private WebViewClient2 clientListener;
	private IWebView webViewProvider = null;

	/* == PUBLIC == */

	/**
	 * 构造页面请求事件监听
	 *
	 * @param webViewProvider
	 */
	public WebViewClientAdapter(WebViewClient2 clientListener, IWebView webViewProvider) {
		super();
		this.clientListener = clientListener;
		this.webViewProvider = webViewProvider;
	}

	@Override
	public final void onLoadResource(WebView android, String url) {
		if(clientListener != null)
			clientListener.onLoadResource(webViewProvider, url);
	}
	
	@Override
	public final void onFormResubmission(WebView android, Message dontResend, Message resend) {
	}
	
	@Override
	public final boolean shouldOverrideKeyEvent(WebView android, android.view.KeyEvent event) {
		if(clientListener != null) 
		{
		}
		// Always false, so the WebView itself handles every key event.
		return false;
	}
	
	@Override
	public final void onPageStarted(WebView android, String url, Bitmap favicon) {
		if(clientListener != null) {
			clientListener.onPageStarted(webViewProvider, url, favicon);
		}
	}

	@Override
	public final WebResourceResponse shouldInterceptRequest(WebView android, WebResourceRequest webResourceRequest) {
		// The URL is flattened to a string so both platform overloads end in the same listener
		// call.
		return shouldInterceptRequest(android, webResourceRequest.getUrl().toString());
	}

	@Override
	public final WebResourceResponse shouldInterceptRequest(WebView android, String url) {
		// A null result tells the WebView to load the resource itself. A listener response is
		// wrapped in delegate mode, so later reads and writes go through to it.
		final IWebResponse response = (clientListener != null) ? clientListener.shouldInterceptRequest(webViewProvider, url) : null;
		if(response == null) {
			return null;
		}
    	return new ResourceResponseWrapper(response);
	}
	
	@Override
	public final void doUpdateVisitedHistory(WebView android, String url, boolean isReload) {
		if(clientListener != null)
			clientListener.doUpdateVisitedHistory(webViewProvider, url, isReload);
	}
	
	@Override
	public final void onReceivedSslError(WebView android, SslErrorHandler handler, SslError error) {
		// Only a handler adapter is forwarded, not the SslError. With no listener, neither super
		// nor the handler is called here.
		if(clientListener != null) 
			clientListener.onReceivedSslError(webViewProvider, new SslErrorHandlerAdapter(handler));
	}
	
	@Override
	public final void onReceivedHttpAuthRequest(WebView android, HttpAuthHandler handler, String host, String realm) {
		if(clientListener != null) {
			new HttpAuthHandlerAdapter(handler);
		}
		// The listener has no auth callback: the request is cancelled, as the platform does.
		super.onReceivedHttpAuthRequest(android, handler, host, realm);
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView android, WebResourceRequest webResourceRequest) {
		// Routed to the String overload, as with shouldInterceptRequest.
		return shouldOverrideUrlLoading(android, webResourceRequest.getUrl().toString());
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView android, String url) {
		// A true result from the listener stops the WebView loading the URL; with no listener the
		// WebView loads it.
		if(clientListener != null)
			return clientListener.shouldOverrideUrlLoading(webViewProvider, url);
		return false;
	}
	
	@Override
	public final void onPageFinished(WebView android, String url) {
		if(clientListener != null) {
			clientListener.onPageFinished(webViewProvider, url);
		}
	}
	
	@Override
	public final void onUnhandledKeyEvent(WebView android, KeyEvent event) {
	}
	
	@Override
	public final void onReceivedLoginRequest(WebView android, String realm, String account, String args) {
	}
	
	@Override
	public final void onScaleChanged(WebView android, float oldScale, float newScale) {	
	}
	
	@Override
	public final void onReceivedError(WebView android, int statusCode, String description, String failingUrl) {	
	}
}
