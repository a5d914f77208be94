/*
 * Routes SslErrorHandlerBase.proceed to the wrapped platform SslErrorHandler, which tells the
 * WebView to continue the connection despite the certificate error.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.webkit.SslErrorHandler;

import com.elbebex.webviewsdk.webview_compats.SslErrorHandlerBase;

public final class SslErrorHandlerAdapter extends SslErrorHandlerBase {
	private SslErrorHandler handler;

	public SslErrorHandlerAdapter(SslErrorHandler paramSslErrorHandler) {
		handler = paramSslErrorHandler;
	}

	@Override
	public final void proceed() {
		handler.proceed();
	}
}
