package com.elbebex.webviewsdk.webview_compats;

/**
 * This is a wrapped class of android.webkit.ValueCallback
 */
public interface IValueCallback<T> {

    /**
     * 一般回调
     *
     * @param t
     */
	void onResult(T t);
}
