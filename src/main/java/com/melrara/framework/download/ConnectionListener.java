/*
 * Reacts to the download service connecting and disconnecting. On connect it pushes
 * DownloadConfig.maxNetworkThreads into the manager's FileDownloader. When the
 * AUTO_DOWNLOAD_WHEN_APPLICATION_START preference is set, it also posts resumeUnfinished to the
 * main thread. On disconnect it only logs. It reads manager.context, so the manager's init must
 * have set it first.
 */
package com.melrara.framework.download;

import android.util.Log;

import com.melrara.framework.util.ThreadUtils;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloader;

public final class ConnectionListener extends FileDownloadConnectListener {

    final DownloadManager manager;

    public ConnectionListener(DownloadManager bd) {
        this.manager = bd;
    }

    /**
     * 网络恢复正常后重新下载.
     */
    @Override
    public final void connected() {
        Log.d(DownloadManager.TAG, "connected");

        // 单一更改最大线程数
        FileDownloader fileDownloader = manager.downloader;
        final int maxNetworkThreadCount = DownloadConfig.maxNetworkThreads;
        // The configured thread limit is applied only when no task is running; otherwise the
        // limit is left unchanged.
        fileDownloader.setMaxNetworkThreadCount(maxNetworkThreadCount);

        // 网络重新可用后自动下载.
        boolean autoDownload = DownloadPrefs.getBoolean(
                manager.context, "AUTO_DOWNLOAD_WHEN_APPLICATION_START", false);
        if (autoDownload) {
            // resumeUnfinished queries the task table and enqueues downloads; it is handed to
            // ThreadUtils.runOnMain instead of running inside the callback.
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    manager.resumeUnfinished();
                }
            });
        }
    }

    /**
     * 网络不可用的回调.
     */
    @Override
    public final void disconnected() {
        Log.d(DownloadManager.TAG, "disconnected");
    }
}
