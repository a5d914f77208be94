/*
 * Wraps the app's IDownloadListener as a platform DownloadListener, the reverse of most adapters
 * here. All five download arguments are forwarded unchanged.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.webkit.DownloadListener;

import com.elbebex.webviewsdk.webview_compats.IDownloadListener;

public final class DownloadListenerAdapter implements DownloadListener {
	private IDownloadListener listener = null;

	public DownloadListenerAdapter(IDownloadListener paramIDownloadListener) {
        // Null is rejected at construction, so onDownloadStart can forward without a check.
        if (paramIDownloadListener == null) {
            throw new IllegalArgumentException("IDownloadListener is null");
        }

        listener = paramIDownloadListener;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent,
	                            String contentDisposition, String mimetype, long contentLength) {
		listener.onDownloadStart(url, userAgent, contentDisposition,
				mimetype, contentLength);
	}
}
