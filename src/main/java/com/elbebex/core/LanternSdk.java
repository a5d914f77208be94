package com.elbebex.core;

import android.app.Application;

import com.elbebex.core.business.BusinessInfo;
import com.elbebex.core.business.DeviceInfo;
import com.elbebex.core.config.EventConfigManager;

/**
 * The analytics SDK's start: it keeps the app's identity and the collector URL for EventTracker,
 * and starts the event config (fetched from configUrl, or the built-in config server when empty).
 */
public final class LanternSdk {
    static BusinessInfo businessInfo;
    static DeviceInfo deviceInfo;
    static EventConfigManager configManager;
    static String collectorUrl;

    private LanternSdk() {
    }

    public static synchronized void init(Application app, BusinessInfo info, String configUrl, String url) {
        businessInfo = info;
        deviceInfo = new DeviceInfo(app);
        collectorUrl = url;
        configManager = new EventConfigManager(app, configUrl);
    }
}
