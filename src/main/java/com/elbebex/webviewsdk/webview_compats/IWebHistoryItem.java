package com.elbebex.webviewsdk.webview_compats;

/**
 * This is a wrapped class of android.webkit.WebHistoryItem
 */
public interface IWebHistoryItem extends Cloneable {
    public String getTitle();   // 获取项标题

    /**
     * Marked deprecated, yet WebHistoryItemAdapter still forwards it to the platform item.
     */
    @Deprecated
    public String getUrl(); /* 获取项 url */
}
