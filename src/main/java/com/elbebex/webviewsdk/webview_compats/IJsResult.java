package com.elbebex.webviewsdk.webview_compats;

/**
 * This is a wrapped class of android.webkit.JsResult
 */
public interface IJsResult {
}
