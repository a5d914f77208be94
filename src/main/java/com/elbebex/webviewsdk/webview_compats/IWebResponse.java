package com.elbebex.webviewsdk.webview_compats;

import java.io.InputStream;

/**
 * 每当 WebView 拦截请求时返回类
 */
public interface IWebResponse {
    /**
     * Describes a substitute response: data, encoding and MIME type are returned in place of the
     * requested resource.
     */
    public InputStream getData();   // 获取返回数据

    public String getEncoding();    // 获取编码

    public String getMimeType();    // 获取 MIME 类型

    public void setData(InputStream data);  // 设置返回数据

    public void setEncoding(String encoding);   // 设置编码

    public void setMimeType(String mimeType);   // 设置 MIME 类型
}
