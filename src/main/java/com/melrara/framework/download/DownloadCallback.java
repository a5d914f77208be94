/*
 * Contract that DownloadManager forwards engine events to: every registered subclass gets each
 * task's completion, pending, progress, pause, error and warning, with byte counts where the event
 * carries them.
 */
package com.melrara.framework.download;

import com.liulishuo.filedownloader.BaseDownloadTask;

public abstract class DownloadCallback {
    protected abstract void onCompleted(BaseDownloadTask task);
    protected abstract void onPending(BaseDownloadTask task, int soFayBytes, int totalBytes);
    protected abstract void onError(final BaseDownloadTask task);
    protected abstract void onProgress(BaseDownloadTask task, int soFayBytes, int totalBytes);
    protected abstract void onWarn(final BaseDownloadTask task);
    protected abstract void onPaused(BaseDownloadTask task, int soFayBytes, int totalBytes);
}
