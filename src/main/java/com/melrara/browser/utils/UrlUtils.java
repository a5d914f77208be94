package com.melrara.browser.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Tells addresses from search words and compares addresses.
 */
public final class UrlUtils {

    /** A scheme ("https:", "file:", "about:"...) or a host name with a dot, an IP or localhost. */
    private static final Pattern URL = Pattern.compile(
            "^([a-z][a-z0-9+.-]*:\\S+|(localhost|[a-z0-9-]+(\\.[a-z0-9-]+)*\\.[a-z]{2,}|\\d{1,3}(\\.\\d{1,3}){3})(:\\d+)?([/?#]\\S*)?)$",
            Pattern.CASE_INSENSITIVE);

    public static boolean isUrl(String text) {
        return text != null && URL.matcher(text.trim()).matches();
    }

    public static boolean isSearchQuery(String text) {
        return !isUrl(text);
    }

    /**
     * The address without scheme, leading "www." or trailing "/", in lower case: the same page
     * gives the same key.
     */
    public static String normalizeUrl(String url) {
        String u = url.trim().toLowerCase(Locale.ROOT).replaceFirst("^[a-z][a-z0-9+.-]*://", "");
        if (u.startsWith("www.")) {
            u = u.substring(4);
        }
        while (u.endsWith("/")) {
            u = u.substring(0, u.length() - 1);
        }
        return u;
    }

    /**
     * The host, or "" when there is none.
     */
    public static String getDomain(String url) {
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /**
     * Throws for a null address.
     */
    public static boolean isSameUrl(String url, String other) {
        return normalizeUrl(url).equals(normalizeUrl(other));
    }
}
