package com.elbebex.webviewsdk.webview_compats;

import android.os.Handler;

/**
 * The base proceed() does nothing. SslErrorHandlerAdapter overrides it to reach the platform
 * handler.
 */
public abstract class SslErrorHandlerBase extends Handler {
	/**
	 * Instructs the WebView that encountered the SSL certificate error to ignore the error and
	 * continue communicating with the server.
	 */
	public void proceed() {}
}
