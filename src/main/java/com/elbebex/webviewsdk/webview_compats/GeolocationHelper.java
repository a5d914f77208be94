package com.elbebex.webviewsdk.webview_compats;

/**
 * This is a wrapped class of android.webkit.GeolocationPermissions.Callback
 */
public abstract class GeolocationHelper {

	/**
	 * 地理位置回调类，与 GeolocationPermissions.Callback 进行一般接口映射
	 */
	public interface GeolocationCallback {
		/**
		 * GeolocationCallbackAdapter always passes retain=true, so each answer is remembered for
		 * the origin.
		 */
		public abstract void invoke(String origin, boolean allow);
	}
}
