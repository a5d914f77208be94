package com.elbebex.webviewsdk.webview_compats;

/**
 * DownloadListenerAdapter forwards every platform download start here with its arguments
 * unchanged. contentDisposition is filled only when the header is present.
 */
public interface IDownloadListener {
    /**
     * Notify the host application that a file should be downloaded
     *
     * @param url The full url to the content that should be downloaded
     * @param userAgent The user agent to be used for the download.
     * @param contentDisposition Content-disposition http header, if present.
     * @param mimetype The mimetype of the content reported by the server
     * @param contentLength The file size reported by the server
     */
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength);
}
