package com.melrara.api.utils;

import android.content.res.Resources;

import java.util.Locale;

/**
 * The device's region, from the system locale (the app may wrap its own locale for the language
 * setting).
 */
public final class RegionUtils {

    /**
     * The lower-case country code, e.g. "us"; empty when the locale names none.
     */
    public static String getCountryCode() {
        return Resources.getSystem().getConfiguration().getLocales().get(0).getCountry().toLowerCase(Locale.ROOT);
    }

    public static boolean isChina() {
        return "cn".equals(getCountryCode());
    }
}
