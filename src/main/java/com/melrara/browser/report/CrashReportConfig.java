/*
 * Feeds the crash reporter its configuration. Identifiers come from BrowserApp.getCoreHelper(),
 * fields with no source here return empty strings, and reports and dumps upload to two fixed
 * endpoints. getChanId and getOrigChanId both return the current channel, and getUhid returns the
 * user id.
 */
package com.melrara.browser.report;

import android.content.Context;

import com.elbebex.crashlytics.CrashConfig;
import com.melrara.browser.BrowserApp;

public final class CrashReportConfig extends CrashConfig {

    /**
     * The context is only handed to CrashConfig.
     */
    public CrashReportConfig(Context context) {
        super(context);
    }

    @Override
    public final String getAppId() {
        return BrowserApp.getCoreHelper().getAppId();
    }

    @Override
    public final String getDhid() {
        return BrowserApp.getCoreHelper().getDhid();
    }

    @Override
    public final String getChanId() {
        return BrowserApp.getCoreHelper().getChannel();
    }

    /**
     * Returns an empty string, as do the session, build, OS and model getters below.
     */
    public final String getUserName() {
        return "";
    }

    @Override
    public final String getUserToken() {
        return "";
    }

    public final String getSessionId() {
        return "";
    }

    public final String getVersionName() {
        return BrowserApp.getCoreHelper().getAppVersion();
    }

    public final String getProductId() {
        // productId is inherited from CrashConfig and returned as set there.
        return productId;
    }

    public final String getBuildNumber() {
        return "";
    }

    public final String getOsVersion() {
        return "";
    }

    public final String getModel() {
        return "";
    }

    @Override
    public final String getReportUrl() {
        // Crash reports and dumps use separate paths on the same host.
        return "https://bug.crashhost.example/dc/fa.do";
    }

    @Override
    public final String getDumpUrl() {
        return "https://bug.crashhost.example/dc/cfa.do";
    }

    @Override
    public final String getImei() {
        return BrowserApp.getCoreHelper().getImei();
    }

    @Override
    public final String getMac() {
        return BrowserApp.getCoreHelper().getMac();
    }

    @Override
    public final String getUhid() {
        return BrowserApp.getCoreHelper().getUserId();
    }

    @Override
    public final String getOrigChanId() {
        return BrowserApp.getCoreHelper().getChannel();
    }

    // No signing key, map position or longitude is kept for this app.
    @Override
    public final String getSignKey() {
        return "";
    }

    @Override
    public final String getMapSp() {
        return "";
    }

    @Override
    public final String getLongi() {
        return "";
    }
}
