package com.elbebex.core.config2;

import com.elbebex.core.response.Config;

/**
 * 默认配置信息的工厂类。
 * <p>
 * 创建Config对象的方法。
 */
public final class ConfigFactory {

    /**
     * Returns a new Config on every call, with all four fields set to fixed literal strings.
     */
    public static Config createDefaultConfig() {
        final Config config = new Config();
        config.appId = "YOUR_APP_ID";
        config.appKey = "YOUR_APP_KEY";
        config.appSecret = "YOUR_APP_SECRET";
        config.token = "YOUR_TOKEN";
        return config;
    }
}
