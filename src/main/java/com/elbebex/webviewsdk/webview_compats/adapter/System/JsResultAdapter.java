/*
 * Keeps a platform JsResult behind the empty IJsResult type that onJsAlert and onJsConfirm
 * listeners receive.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.webkit.JsResult;

import com.elbebex.webviewsdk.webview_compats.IJsResult;

public final class JsResultAdapter implements IJsResult {
	private JsResult result;

	public JsResultAdapter(JsResult paramJsResult) {
		result = paramJsResult;
	}
}
