/*
 * Base storage hook type; deleteAllData does nothing unless a subclass overrides it.
 */
package com.elbebex.webviewsdk.webview_compats;

public abstract class WebViewListener {

    public void deleteAllData() {}
}
