/*
 * Process-wide static state for the current user and privacy mode; any user other than admin
 * counts as privacy mode. exitPrivacyMode releases all downloads, restores the default user and
 * posts event 3004, while reset only restores the user.
 */
package com.melrara.browser;

import android.text.TextUtils;

import com.melrara.browser.utils.CommonUtils;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.framework.download.DownloadManager;

/**
 * 全局配置信息类
 */
public class GlobalConfig {
    public static final String DEFAULT_USER = "admin";
    public static String currentUser = DEFAULT_USER;
    public static boolean splashShow;
    /**
     * Computed once, when the class is first loaded.
     */
    public static String recommendChannel = CommonUtils.getRegionCode();

    public static boolean isPrivacyMode() {
        return !TextUtils.equals(currentUser, DEFAULT_USER);
    }

    public static void exitPrivacyMode() {
        DownloadManager.getInstance().releaseAll();
        currentUser = DEFAULT_USER;
        EventBusUtils.postEvent(3004, null, null);
    }

    public static void reset() {
        currentUser = DEFAULT_USER;
    }
}
