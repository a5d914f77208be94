/*
 * Holds shared constants: the public Downloads path, resolved once at class load; a Play Store URL
 * template whose %s takes a package id; and the search engine choices.
 */
package com.melrara.browser.constant;

import android.os.Environment;

public final class Constants {

    public static final String downloadDirectory = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getPath();
    public static String playStoreUrlFormat = "https://play.google.com/store/apps/details?id=%s";
    public enum SearchEngine{
        SEARCH_GOOGLE,
        SEARCH_BING,
        SEARCH_YAHOO,
        SEARCH_BAIDU,
        SEARCH_SOGOU,
        SEARCH_NONE
    }
}
