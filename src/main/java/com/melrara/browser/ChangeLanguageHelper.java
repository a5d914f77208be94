/*
 * Maps the stored language setting to a Locale and applies it to a context's resources.
 * updateLanguage changes the resources' configuration in place; wrapContext, for API 24 and above,
 * returns a new context built from an updated configuration. Both paths call getLocale, which
 * reads AppSettings.getInstance(), so settings must exist before either runs. The default setting
 * follows the device locale's country and falls back to English.
 */
package com.melrara.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.melrara.browser.settings.AppSettings;

import java.util.Locale;

/**
 * Fragment更新语言方法
 * 继承该activity的所有fragment中 可在attachBaseContext直接继承使用处理
 * protected void attachBaseContext(Context c) {
 * <p>
 * super.attachBaseContext(ChangeLanguageHelper.wrapContext(c));
 * <p>
 * }
 */

public class ChangeLanguageHelper {

    public static final int CHANGE_LANGUAGE_DEFAULT = 0;
    public static final int CHANGE_LANGUAGE_ENGLISH = 1;
    public static final int CHANGE_LANGUAGE_CHINA = 2;
    public static final int CHANGE_LANGUAGE_CHINA_TW = 3;
    public static final int CHANGE_LANGUAGE_INDONESIA = 4;

    /**
     * Translates the stored values 0 to 4 into the matching constant. Any other value, such as 7,
     * falls back to English.
     */
    private static int getLanguageType() {
        AppSettings settings = AppSettings.getInstance();
        if (settings.getLanguage() == 1) {
            return CHANGE_LANGUAGE_ENGLISH;
        } else if (settings.getLanguage() == 2) {
            return CHANGE_LANGUAGE_CHINA;
        } else if (settings.getLanguage() == 3) {
            return CHANGE_LANGUAGE_CHINA_TW;
        } else if (settings.getLanguage() == 0) {
            return CHANGE_LANGUAGE_DEFAULT;
        } else if (settings.getLanguage() == 4) {
            return CHANGE_LANGUAGE_INDONESIA;
        }
        return CHANGE_LANGUAGE_ENGLISH;
    }

    public static Locale getLocale() {
        switch (getLanguageType()) {
            case CHANGE_LANGUAGE_DEFAULT:
                // On API 24 and above, the device locale is read from the system resources rather
                // than from this app's context, whose configuration this class rewrites.
                Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? Resources.getSystem().getConfiguration().getLocales().get(0) : Locale.getDefault();
                // Only the country is checked. CN maps to Simplified Chinese, TW to Traditional
                // Chinese, and ID to Indonesian using Java's "in" language code; every other
                // country, including an empty one, maps to English.
                String country = locale.getCountry();
                if ("CN".equals(country)) {
                    return Locale.SIMPLIFIED_CHINESE;
                } else if ("TW".equals(country)) {
                    return Locale.TRADITIONAL_CHINESE;
                } else if ("ID".equals(country)) {
                    return new Locale("in", "ID");
                } else {
                    return Locale.ENGLISH;
                }
            case CHANGE_LANGUAGE_ENGLISH:
                return Locale.ENGLISH;
            case CHANGE_LANGUAGE_CHINA:
                return Locale.SIMPLIFIED_CHINESE;
            case CHANGE_LANGUAGE_CHINA_TW:
                return Locale.TRADITIONAL_CHINESE;
            case CHANGE_LANGUAGE_INDONESIA:
                return new Locale("in", "ID");
            default:
                return Locale.ENGLISH;
        }
    }

    /**
     * 更新语言方法
     *
     * @param context 更新单个fragment可在该fragment中updateLanguage(getContext())
     */
    public static void updateLanguage(Context context) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = getLocale();
        // setLocale exists from API 17; older versions assign the public locale field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pushes the changed configuration into this context's resources, so later string lookups
        // through them use the new locale.
        context.getResources().updateConfiguration(config, dm);
    }

    /**
     * 可在activity的attachBaseContext(Context context)方法中进行如下操作
     * super.attachBaseContext(ChangeLanguageHelper.wrapContext(this));
     *
     * @param context context
     * @return 使用当前语言配置的 Context
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Context wrapContext(Context context) {
        Resources resources = context.getResources();
        Locale locale = getLocale();
        // The configuration from the passed context's resources is modified directly, then used to
        // create the returned context.
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        LocaleList localeList = new LocaleList(locale);
        // Sets the process-wide default locale list as well as the locales of the configuration.
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);

        return context.createConfigurationContext(configuration);
    }
}
