/*
 * Turns an app IValueCallback into a platform ValueCallback. A null callback is allowed and simply
 * drops the value, as in CookieManagerAdapter's cookie removal.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.webkit.ValueCallback;

import com.elbebex.webviewsdk.webview_compats.IValueCallback;

public final class ResultCallbackAdapter<T> implements ValueCallback<T> {
	private IValueCallback<T> callback;

	public ResultCallbackAdapter(IValueCallback<T> valueCallback2) {
		callback = valueCallback2;
	}

	@Override
	public final void onReceiveValue(T value) {
		if (callback != null) {
			callback.onResult(value);
		}
	}
}
