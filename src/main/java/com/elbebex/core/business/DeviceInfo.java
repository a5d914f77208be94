/*
 * Gathers app and device details: version code and name from the package manager, the default
 * locale's language, a mac value from the shared "event_sp" preference store, and Wi-Fi connection
 * info. getNetworkType maps the NetworkUtils result to a short code and caches it in networkType.
 * getSsid and getBssid check only that cache, so they return "" until getNetworkType has run and
 * produced "w".
 */
package com.elbebex.core.business;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.elbebex.core.diagnostics.NetworkUtils;
import com.elbebex.core.storage.PreferenceStore;

import java.util.Locale;

public final class DeviceInfo {
    private Context context;
    private String deviceId;
    private String language;
    private String mac;
    private String networkType;
    public int versionCode;
    public String versionName;
    private WifiManager wifiManager;

    public DeviceInfo(Context context) {
        this.context = context;
        String packageName = this.context.getPackageName();
        // If the package lookup fails, the stack trace is printed, versionCode stays 0 and
        // versionName stays null.
        try {
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(packageName, 0);
            this.versionCode = packageInfo.versionCode;
            this.versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.deviceId = "1234567890";
        this.wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService("wifi");
        this.language = Locale.getDefault().getLanguage();
        // The preference store is a shared singleton, created here with the application context
        // only if nothing has created it yet.
        if (PreferenceStore.instance == null) {
            PreferenceStore.instance = new PreferenceStore(this.context.getApplicationContext(), "event_sp");
        }
        // A missing key yields an empty string, and the value is read only this once, at
        // construction.
        this.mac = PreferenceStore.instance.preferences.getString("mac", "");
    }

    public final String getDeviceId() {
        if (TextUtils.isEmpty(this.deviceId)) {
            this.deviceId = "1234567890";
        }
        return this.deviceId == null ? "" : this.deviceId;
    }

    public final String getLanguage() {
        return this.language == null ? "" : this.language;
    }

    public final String getNetworkType() {
        String str;
        try {
            // Each call queries the network again and overwrites the cached code: 1 gives "w", 0
            // gives "g", and any other value or an exception gives "".
            int type = NetworkUtils.getNetworkType(this.context);
            if (type == 1) {
                str = "w";
            } else if (type == 0) {
                str = "g";
            } else {
                str = "";
            }
            this.networkType = str;
        } catch (Exception e) {
            this.networkType = "";
            e.printStackTrace();
        }
        return this.networkType;
    }

    public final String getSsid() {
        WifiInfo connectionInfo;
        if ("w".equals(this.networkType) && (connectionInfo = this.wifiManager.getConnectionInfo()) != null) {
            // All double quotes are removed, so a reported "\"Home\"" becomes Home; a null SSID
            // gives "".
            return connectionInfo.getSSID() != null ? connectionInfo.getSSID().replaceAll("\"", "") : "";
        }
        return "";
    }

    public final String getBssid() {
        WifiInfo connectionInfo;
        if ("w".equals(this.networkType) && (connectionInfo = this.wifiManager.getConnectionInfo()) != null) {
            return connectionInfo.getBSSID() != null ? connectionInfo.getBSSID() : "";
        }
        return "";
    }
}
