/*
 * Presents a platform WebBackForwardList through IWebBackForwardList. Index and size are delegated
 * directly, and each returned history entry is wrapped in a WebHistoryItemAdapter.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.webkit.WebBackForwardList;

import com.elbebex.webviewsdk.webview_compats.IWebBackForwardList;
import com.elbebex.webviewsdk.webview_compats.IWebHistoryItem;

public class SystemWebBackForwardList implements IWebBackForwardList {
	private WebBackForwardList mList = null;

	public SystemWebBackForwardList(WebBackForwardList list) {
		this.mList = list;
	}

	@Override
	public int getCurrentIndex() {
		return mList.getCurrentIndex();
	}

	@Override
	public IWebHistoryItem getCurrentItem() {
		// A new wrapper is made on every call, so two calls return distinct objects even for the
		// same entry; compare contents, not references.
		return new WebHistoryItemAdapter(mList.getCurrentItem());
	}

	@Override
	public IWebHistoryItem getItemAtIndex(int i) {
		return new WebHistoryItemAdapter(mList.getItemAtIndex(i));
	}

	@Override
	public int getSize() {
		return mList.getSize();
	}
}
