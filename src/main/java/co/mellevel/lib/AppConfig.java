/*
 * Holds the remote configuration JSON, which VpnAgent.InitTask assigns after loading it, in a
 * lazily created singleton. getConfigObject gives null until config is set, and also when the key
 * is absent or does not hold an object.
 */
package co.mellevel.lib;

import org.json.JSONObject;

/**
 * 存储app配置信息
 */
public final class AppConfig {
    public JSONObject config;
    private static volatile AppConfig instance;

    private AppConfig() { }

    public static AppConfig getInstance() {
        ensureInstance();
        return instance;
    }

    private static void ensureInstance() {
        if (instance == null) {
            // The lock is on VpnAgent.class, the same monitor that VpnAgent.init locks.
            synchronized (VpnAgent.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
    }

    public final JSONObject getConfigObject(String key) {
        return config != null ? config.optJSONObject(key) : null;
    }
}
