package com.elbebex.core.business;

/** The app's identity for the analytics SDK (LanternSdk.init). */
public interface BusinessInfo {
    String getDhid();

    String getChannel();

    String getLanguage();

    String getAppVersion();

    String getImei();

    String getMac();

    String getRegion();

    String getUserId();
}
