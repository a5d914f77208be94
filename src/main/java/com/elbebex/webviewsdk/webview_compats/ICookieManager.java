package com.elbebex.webviewsdk.webview_compats;

/**
 * This is a wrapped class of android.webkit.CookieManager
 */
public interface ICookieManager {

    /**
     * 允许 Cookie
     */
	public void setAcceptCookie2();

	/**
	 * Takes no flag. CookieManagerAdapter always enables third-party cookies and never disables
	 * them.
	 */
	public void setAcceptThirdPartyCookies2();

	public void removeAllCookies2();
}
