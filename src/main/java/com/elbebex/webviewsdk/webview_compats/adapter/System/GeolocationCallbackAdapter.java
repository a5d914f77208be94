/*
 * Wraps the platform geolocation permission callback. invoke always passes retain as true, so the
 * platform remembers each allow or deny decision for that origin.
 */
package com.elbebex.webviewsdk.webview_compats.adapter.System;

import android.webkit.GeolocationPermissions;

import com.elbebex.webviewsdk.webview_compats.GeolocationHelper;

public final class GeolocationCallbackAdapter implements GeolocationHelper.GeolocationCallback {
	private GeolocationPermissions.Callback callback = null;

	public GeolocationCallbackAdapter(GeolocationPermissions.Callback paramCallback) {
		callback = paramCallback;
	}

	@Override
	public final void invoke(String origin, boolean allow) {
		callback.invoke(origin, allow, true);
	}
}
