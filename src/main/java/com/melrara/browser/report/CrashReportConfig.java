package com.melrara.browser.report;

import android.content.Context;

import com.elbebex.crashlytics.BaseCrashConfig;
import com.melrara.browser.BrowserApp;

/**
 * Crash reporting settings. Identity values are read from the core helper on every call.
 */
public final class CrashReportConfig extends BaseCrashConfig {

    /**
     * The context is only handed to BaseCrashConfig.
     */
    public CrashReportConfig(Context context) {
        super(context);
    }

    @Override
    public final String getAppId() {
        // App id, device id and channel come from the same helper that BusinessInfoProvider uses,
        // so crash reports and business info agree.
        return BrowserApp.getCoreHelper().getAppId();
    }

    @Override
    public final String getDeviceId() {
        return BrowserApp.getCoreHelper().getDhid();
    }

    @Override
    public final String getChannel() {
        return BrowserApp.getCoreHelper().getChannel();
    }

    @Override
    public final String getUserName() {
        return "";
    }

    @Override
    public final String getUserToken() {
        return "";
    }

    @Override
    public final String getSessionId() {
        return "";
    }

    @Override
    public final String getVersionName() {
        return BrowserApp.getCoreHelper().getLanguage();
    }

    @Override
    public final String getProductId() {
        return BrowserApp.getCoreHelper().getAppVersion();
    }

    @Override
    public final String getBuildNumber() {
        return BrowserApp.getCoreHelper().getImei();
    }

    @Override
    public final String getOsVersion() {
        return "";
    }

    @Override
    public final String getModel() {
        return "";
    }

    @Override
    public final String getReportUrl() {
        return "http://bug.crashhost.example/dc/fa.do";
    }

    @Override
    public final String getCrashReportUrl() {
        return "http://bug.crashhost.example/dc/cfa.do";
    }
}
