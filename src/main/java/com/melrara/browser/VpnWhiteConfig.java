/*
 * Lazily created singleton that reads the urlvpn entry from the vpnwhite remote config, parses it
 * as JSON and caches its string form.
 */
package com.melrara.browser;

import android.text.TextUtils;

import com.elbebex.core.config.ConfigManager;
import com.melrara.api.ApiHolder;

import org.json.JSONObject;

public class VpnWhiteConfig {

    private String cachedUrlConfig = "";

    public static VpnWhiteConfig instance;

    /**
     * Creates the instance on the first call, under a lock on the class.
     */
    public static VpnWhiteConfig getInstance() {

        if (instance == null) {
            synchronized (VpnWhiteConfig.class) {
                if (instance == null) {
                    instance = new VpnWhiteConfig();
                }
            }
        }

        return instance;
    }


    public final String getUrlConfig() {
        try {
            // A lookup happens only while the cache is empty. A failed or empty result is retried
            // on the next call, while a successful one is kept for all later calls.
            if (TextUtils.isEmpty(cachedUrlConfig)) {
                ConfigManager config = ConfigManager.getInstance(ApiHolder.getInstance().context);
                JSONObject json = config.registry.configs.get("vpnwhite");
                String url = json.getString("urlvpn");
                // Parsing and re-serializing requires the value to be valid JSON. A missing
                // config, a missing key or a parse error lands in the catch and yields an empty
                // string.
                JSONObject urlJson = new JSONObject(url);
                cachedUrlConfig = urlJson.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            cachedUrlConfig = "";
        }

        return cachedUrlConfig;
    }
}
