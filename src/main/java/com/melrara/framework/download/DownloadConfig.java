/*
 * Static download settings: the visible and the dot-prefixed hidden default folders under external
 * storage, and a mutable network thread limit.
 */
package com.melrara.framework.download;

import android.os.Environment;

import java.io.File;

public final class DownloadConfig {

    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory()
            + File.separator + "LanternBrowser";
    public static final String HIDDEN_DOWNLOAD_DIR = Environment.getExternalStorageDirectory()
            + File.separator + ".LanternBrowser";

    /**
     * 最大网络线程数.
     */
    public static int maxNetworkThreads = 5;
}
