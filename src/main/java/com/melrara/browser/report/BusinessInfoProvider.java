/*
 * Answers BusinessInfo queries by delegating every getter to BrowserApp.getCoreHelper(), so each
 * call reads the current value and nothing is cached here.
 */
package com.melrara.browser.report;

import com.elbebex.core.business.BusinessInfo;
import com.melrara.browser.BrowserApp;
import com.melrara.framework.util.LogUtils;

/**
 * @Description: 业务中心，提供基本信息的接口
 */
public final class BusinessInfoProvider implements BusinessInfo {

    @Override
    public final String getDhid() {
        // The helper's getDhid() is called twice, once for the debug log and once for the return
        // value.
        LogUtils.logDebug("get dhid " + BrowserApp.getCoreHelper().getDhid());
        return BrowserApp.getCoreHelper().getDhid();
    }

    @Override
    public final String getChannel() {
        return BrowserApp.getCoreHelper().getChannel();
    }

    @Override
    public final String getLanguage() {
        return BrowserApp.getCoreHelper().getLanguage();
    }

    @Override
    public final String getAppVersion() {
        return BrowserApp.getCoreHelper().getAppVersion();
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
    public final String getRegion() {
        return BrowserApp.getCoreHelper().getRegion();
    }

    @Override
    public final String getUserId() {
        return BrowserApp.getCoreHelper().getUserId();
    }
}
