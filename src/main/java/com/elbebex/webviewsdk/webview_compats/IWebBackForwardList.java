package com.elbebex.webviewsdk.webview_compats;

import java.io.Serializable;

/**
 * Indices run from 0 to getSize() - 1. getCurrentIndex points into that range.
 */
public interface IWebBackForwardList extends Serializable, Cloneable {

    /**
     * 获取当前项索引（0 基）
     *
     * @return
     */
	public int getCurrentIndex();

    /**
     * 获取当前项
     *
     * @return
     */
	public IWebHistoryItem getCurrentItem();

    /**
     * 获取后退或前进项
     *
     * @param index 0 基
     * @return
     */
	public IWebHistoryItem getItemAtIndex(int index);

	/**
     * 获取后退和前进 URL 数量
     */
    public int getSize();
}
