/*
 * Builds an IWebView by wrapping a new SystemWebView, styled with the platform webViewStyle
 * attribute, in WebViewAdapter. It then applies a fixed set of settings through that view's
 * IWebSettings. create returns null when WebViewConfig is disabled, so callers must check the
 * result.
 */
package com.elbebex.webviewsdk;

import android.content.Context;

import com.elbebex.webviewsdk.webview_compats.IWebSettings;
import com.elbebex.webviewsdk.webview_compats.IWebView;
import com.elbebex.webviewsdk.webview_compats.adapter.System.SystemWebView;
import com.elbebex.webviewsdk.webview_compats.adapter.System.WebViewAdapter;

public final class WebViewFactory {
	/**
	 * Kept for every create call; each call builds a fresh view from this same context.
	 */
	private Context context = null;

	public WebViewFactory(Context context) {
		this.context = context;
	}

    /**
     * 创建一个 WebView
     *
     * @return
     */
    public final IWebView create() {
        WebViewConfig.getInstance();
        IWebView webview = null;
        if (!WebViewConfig.getInstance().disabled) {
            webview = new WebViewAdapter(new SystemWebView(context, null, android.R.attr.webViewStyle));
        }

        if (webview == null) {
            return null;
        }

		webview.getSettings().setDefaultTextEncodingName("GBK");// 设置网页的默认编码
		webview.getSettings().enableInitialFocus();
        webview.getSettings().setupZoomControls();  // 设置缩放工具条
        webview.getSettings().setSupportMultipleWindows(false);
        webview.getSettings().setRenderPriority(IWebSettings.RenderPriority.HIGH);  // 渲染优先级

        return webview;
	}
}
