/*
 * Plain WebView subclass whose three constructors pass straight to WebView. WebViewFactory uses
 * the three-argument form with the webViewStyle attribute.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SystemWebView extends WebView {

	public SystemWebView(Context context) {
		super(context);
	}

	public SystemWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SystemWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
