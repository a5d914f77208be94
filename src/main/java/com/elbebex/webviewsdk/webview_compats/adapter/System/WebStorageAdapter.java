package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.webkit.WebStorage;

import com.elbebex.webviewsdk.webview_compats.WebViewListener;

/**
 * Deletes all HTML5 web storage data on request.
 */
public final class WebStorageAdapter extends WebViewListener {

	private WebStorage webStorage;
	
	/* == PUBLIC == */
	
	public WebStorageAdapter() {
		webStorage = WebStorage.getInstance();
	}
	
	@Override
	public final void deleteAllData() {
		webStorage.deleteAllData();
	}
}
