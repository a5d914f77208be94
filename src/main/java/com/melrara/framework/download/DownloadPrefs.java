/*
 * Reads and writes the app-private download_prefs SharedPreferences file, which holds the flags
 * checked by DownloadManager and ConnectionListener, such as auto-download at start, auto-install
 * and Wi-Fi only. It also resolves the default download folder by privacy mode.
 */
package com.melrara.framework.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrara.framework.util.GlobalConfigReader;

/**
 * 偏好设置.
 */
public final class DownloadPrefs {

    /**
     * 取默认下载路径.
     */
    public static String getDefaultDownloadPath(Context context) {
        // Privacy mode switches both the key and the fallback. It returns a saved
        // DEFAULT_PRIVACY_DOWNLOAD_PATH or else the hidden folder; otherwise it returns
        // DEFAULT_DOWNLOAD_PATH or else the visible folder.
        boolean isPrivacy = GlobalConfigReader.isPrivacyMode();
        String key = isPrivacy ? "DEFAULT_PRIVACY_DOWNLOAD_PATH" : "DEFAULT_DOWNLOAD_PATH";
        String defaultVal = isPrivacy ? DownloadConfig.HIDDEN_DOWNLOAD_DIR
                : DownloadConfig.DOWNLOAD_DIR;
        return getString(context, key, defaultVal);
    }

    private static String getString(Context context, String key, String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("download_prefs", Context.MODE_PRIVATE);
        String val = sharedPrefs.getString(key, defaultVal);
        return val;
    }

    public static void putBoolean(Context context, String key, boolean val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("download_prefs", Context.MODE_PRIVATE);
        // apply writes to disk asynchronously; getBoolean sees the new value at once within this
        // process.
        sharedPrefs.edit().putBoolean(key, val).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("download_prefs", Context.MODE_PRIVATE);
        boolean val = sharedPrefs.getBoolean(key, defaultVal);
        return val;
    }
}
