package com.melrara.framework.download;

import com.liulishuo.filedownloader.a_2;

/**
 * Called while DownloadManager holds its listener list lock, so handlers should return quickly.
 */
public abstract class DownloadCallback {
    protected abstract void onCompleted(a_2 task);
    protected abstract void onPending(a_2 task, int soFayBytes, int totalBytes);
    protected abstract void onError(final a_2 task);
    protected abstract void onProgress(a_2 task, int soFayBytes, int totalBytes);
    protected abstract void onWarn(final a_2 task);
    protected abstract void onPaused(a_2 task, int soFayBytes, int totalBytes);
}
