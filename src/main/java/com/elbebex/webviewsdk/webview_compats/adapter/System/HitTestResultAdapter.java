/*
 * Overrides the IWebView.HitTestResult getters so they read type and extra from a wrapped platform
 * WebView.HitTestResult instead of the base fields.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.webkit.WebView;

import com.elbebex.webviewsdk.webview_compats.IWebView;

public final class HitTestResultAdapter extends IWebView.HitTestResult {
	private WebView.HitTestResult result;

	public HitTestResultAdapter(WebView.HitTestResult paramHitTestResult) {
		result = paramHitTestResult;
	}

	@Override
	public final int getType() {
		return result.getType();
	}

	@Override
	public final String getExtra() {
		return result.getExtra();
	}
}
