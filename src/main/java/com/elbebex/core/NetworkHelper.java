package com.elbebex.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.elbebex.core.config2.ConfigFactory;
import com.elbebex.core.storage.PreferenceStore;

import java.util.Locale;
import java.util.UUID;

/**
 * The device and app identity that the SDKs report: the device id (made once and kept), the app's
 * id, version and language. The app keeps one (BrowserApp's core helper).
 */
public final class NetworkHelper {
    private final Context context;
    private final PreferenceStore store;

    public NetworkHelper(Context context) {
        this.context = context;
        this.store = new PreferenceStore(context, "core_helper");
    }

    /** Whether the SDK may talk to its servers. */
    public boolean isEnabled() {
        return true;
    }

    public String getAppId() {
        return ConfigFactory.createDefaultConfig().appId;
    }

    public synchronized String getDhid() {
        String dhid = store.preferences.getString("dhid", "");
        if (dhid.isEmpty()) {
            dhid = UUID.randomUUID().toString().replace("-", "");
            store.preferences.edit().putString("dhid", dhid).apply();
        }
        return dhid;
    }

    public String getChannel() {
        return store.preferences.getString("channel", "");
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getImei() {
        return "";
    }

    public String getMac() {
        return store.preferences.getString("mac", "");
    }

    public String getRegion() {
        return Locale.getDefault().getCountry();
    }

    public String getUserId() {
        return store.preferences.getString("uid", "");
    }
}
