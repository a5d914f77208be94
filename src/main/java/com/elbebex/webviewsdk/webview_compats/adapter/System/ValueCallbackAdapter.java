/*
 * Turns a platform ValueCallback into the app-side IValueCallback, so a listener such as
 * onShowFileChooser can hand back its result through it.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.webkit.ValueCallback;

import com.elbebex.webviewsdk.webview_compats.IValueCallback;

public final class ValueCallbackAdapter<T> implements IValueCallback<T> {
	private ValueCallback<T> callback;
	public ValueCallbackAdapter(ValueCallback<T> paramValueCallback) {
        // Refusing null here makes a missing platform callback fail when the adapter is created,
        // not later in onResult.
        if (paramValueCallback == null) {
            throw new IllegalArgumentException("ValueCallback is null");
        }
		callback = paramValueCallback;
	}

	@Override
	public final void onResult(T t) {
		if (callback != null) {
			callback.onReceiveValue(t);
		}
	}
}
