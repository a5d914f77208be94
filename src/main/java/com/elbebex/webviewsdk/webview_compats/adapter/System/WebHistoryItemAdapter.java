/*
 * Reads the title and URL from a wrapped platform WebHistoryItem on each call.
 * SystemWebBackForwardList creates one adapter per requested entry.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.webkit.WebHistoryItem;

import com.elbebex.webviewsdk.webview_compats.IWebHistoryItem;

public final class WebHistoryItemAdapter implements IWebHistoryItem {
	private WebHistoryItem item;

	public WebHistoryItemAdapter(WebHistoryItem paramWebHistoryItem) {
        item = paramWebHistoryItem;
	}

	@Override
	public final String getTitle() {
		return item.getTitle();
	}

	@Override
	public final String getUrl() {
		return item.getUrl();
	}
}
