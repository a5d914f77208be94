/*
 * Maps ICookieManager calls onto the process-wide platform CookieManager. The given WebView is
 * used only where an API needs it: third-party cookie acceptance and the older removal path.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.elbebex.webviewsdk.webview_compats.ICookieManager;

public final class CookieManagerAdapter implements ICookieManager {

    private WebView webView = null;

	public CookieManagerAdapter(WebView paramWebView) {
		webView = paramWebView;
	}

	@Override
	public final void setAcceptCookie2() {
		CookieManager.getInstance().setAcceptCookie(true);
	}

	@Override
	public final void setAcceptThirdPartyCookies2() {
		// Below API 21 this call does nothing, since the per-WebView third-party setting does not
		// exist there.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView,
					true);
		}
	}

	@Override
	public final void removeAllCookies2() {
        // On API 21 and later, removal runs asynchronously and the callback drops its result.
        // Older versions create the CookieSyncManager first, which the old CookieManager requires
        // before use.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(new ResultCallbackAdapter<>(null));
        } else {
            CookieSyncManager.createInstance(webView.getContext());
            CookieManager.getInstance().removeAllCookie();
        }
	}
}
