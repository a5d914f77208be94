/*
 * Wraps the platform CustomViewCallback as WebChromeListener.CustomViewCallback.
 * onCustomViewHidden forwards directly, so a null callback makes it throw NullPointerException.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.webkit.WebChromeClient;

import com.elbebex.webviewsdk.webview_compats.WebChromeListener;

public final class CustomViewCallbackAdapter implements WebChromeListener.CustomViewCallback {
	private WebChromeClient.CustomViewCallback callback = null;

	public CustomViewCallbackAdapter(WebChromeClient.CustomViewCallback paramCustomViewCallback) {
		callback = paramCustomViewCallback;
	}

	@Override
	public final void onCustomViewHidden() {
		callback.onCustomViewHidden();
	}
}
