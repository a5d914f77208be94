package com.melrara.framework.download;

import android.util.Log;

import com.melrara.framework.util.ThreadUtils;
import com.liulishuo.filedownloader.e_2;
import com.liulishuo.filedownloader.f.d;
import com.liulishuo.filedownloader.h;
import com.liulishuo.filedownloader.m;
import com.liulishuo.filedownloader.q;

public final class ConnectionListener extends e_2 {

    final DownloadManager manager;

    public ConnectionListener(DownloadManager bd) {
        this.manager = bd;
    }

    /**
     * 网络恢复正常后重新下载.
     */
    @Override
    public final void a() {
        Log.d(DownloadManager.TAG, "connected");

        // 单一更改最大线程数
        q fileDownloader = manager.downloader;
        final int maxNetworkThreadCount = DownloadConfig.maxNetworkThreads;
        // The configured thread limit is applied only when this collection is empty; otherwise the
        // limit is left unchanged.
        if (!h.a.a().a_4.isEmpty()) {
            d.d(fileDownloader,
                    "Can't change the max network thread count, because there "
                            + "are actively executing tasks in FileDownloader, please try again after "
                            + "all actively executing tasks are completed or invoking FileDownloader#pauseAll directly.");
        } else {
            m.a.a().e(maxNetworkThreadCount);
        }

        // 网络重新可用后自动下载.
        boolean autoDownload = DownloadPrefs.getBoolean2(
                manager.context, "AUTO_DOWNLOAD_WHEN_APPLICATION_START", false);
        if (autoDownload) {
            // resumeUnfinished runs on the main thread, and only when the auto-download preference
            // is on (default off).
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
    public final void b() {
        Log.d(DownloadManager.TAG, "disconnected");
    }
}
