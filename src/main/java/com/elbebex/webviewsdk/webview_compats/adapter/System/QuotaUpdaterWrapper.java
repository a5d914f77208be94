/*
 * Holds the platform WebStorage.QuotaUpdater given at construction; the class exposes no methods.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.webkit.WebStorage;

public final class QuotaUpdaterWrapper {
	private WebStorage.QuotaUpdater updater = null;

	public QuotaUpdaterWrapper(WebStorage.QuotaUpdater paramQuotaUpdater) {
		updater = paramQuotaUpdater;
	}
}
