package com.melrara.browser.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Parts of an address.
 */
public final class UrlParser {

    /**
     * Null when the address has none.
     */
    public static String getHost(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
    }

    /**
     * The last path segment, decoded, e.g. "a b.mp4" for "http://h/v/a%20b.mp4?x=1"; null when
     * the path is empty.
     */
    public static String getFileName(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url).getLastPathSegment();
    }
}
