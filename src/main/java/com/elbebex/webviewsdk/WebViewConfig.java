/*
 * Holds one shared disabled flag. When it is set, WebViewFactory creates no view and UrlUtils
 * answers false or null.
 */
package com.elbebex.webviewsdk;

public class WebViewConfig {

	private static WebViewConfig instance = null;

    public boolean disabled = false; /* 是否禁用全部 API */

    public static WebViewConfig getInstance() {
		synchronized (WebViewConfig.class) {
			if (instance == null) {
				instance = new WebViewConfig();
			}
		}

		return instance;
	}
}
