/*
 * Keeps a platform HttpAuthHandler inside an AuthHandlerBase subtype, so it can be passed wherever
 * that base type is expected.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.webkit.HttpAuthHandler;

import com.elbebex.webviewsdk.webview_compats.AuthHandlerBase;

public final class HttpAuthHandlerAdapter extends AuthHandlerBase {
	private HttpAuthHandler authHandler;

	public HttpAuthHandlerAdapter(HttpAuthHandler paramHttpAuthHandler) {
		authHandler = paramHttpAuthHandler;
	}
}
