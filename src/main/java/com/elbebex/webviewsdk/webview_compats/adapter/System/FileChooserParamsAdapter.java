/*
 * Exposes a platform FileChooserParams as WebChromeListener.FileChooserParams, reading mode and
 * accept types from it on each call.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.webkit.WebChromeClient;

import com.elbebex.webviewsdk.webview_compats.WebChromeListener;

public final class FileChooserParamsAdapter extends WebChromeListener.FileChooserParams {

	WebChromeClient.FileChooserParams params;

	/**
	 * Package-private, so only classes in this adapter package, such as WebChromeClientAdapter,
	 * can create it.
	 */
	FileChooserParamsAdapter(WebChromeClient.FileChooserParams fileChooserParams) {
		params = fileChooserParams;
	}

	@Override
	public final int getMode() {
		return params.getMode();
	}

	@Override
	public final String[] getAcceptTypes() {
		return params.getAcceptTypes();
	}
}
