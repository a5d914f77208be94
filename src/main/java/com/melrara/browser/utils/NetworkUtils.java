/*
 * Reports Wi-Fi or mobile connection state and a coarse signal level from 0 (strong) to 3.
 * listenSignalStrength must be called first; after that each signal callback stores a dBm value in
 * the static signalStrength field, which getNetworkSignalLevel reads. Until the first callback the
 * field is 0, which rates as weak (2).
 */
package com.melrara.browser.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.melrara.api.ApiHolder;

public final class NetworkUtils {

    /**
     * Last mobile signal in dBm written by the listener; it is 0 until the first update.
     */
    private static int signalStrength;

    public static void listenSignalStrength() {
        TelephonyManager telephonyManager = (TelephonyManager) ApiHolder.getInstance().context.getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStateListener phoneStateListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                String ssignal = signalStrength.toString();
                // Before API 29 the LTE value is taken by position: index 8 of the space-split
                // SignalStrength text is read as LTE strength in ASU.
                String[] parts = ssignal.split(" ");
                if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // From Android 10 the SignalStrength text names its fields; the LTE part
                        // gives its RSSI in dBm.
                        for (CellSignalStrengthLte lte : signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class)) {
                            // Each LTE entry with an available RSSI overwrites the field, so the
                            // last one listed wins. If none is available, the old value stays.
                            if (lte.getRssi() != CellInfo.UNAVAILABLE) {
                                NetworkUtils.signalStrength = lte.getRssi();
                            }
                        }
                        return;
                    }
                    int lteSignalStrength = Integer.parseInt(parts[8]);
                    // Converts ASU to dBm as 2 * ASU - 113; for example, 20 ASU gives -73 dBm.
                    NetworkUtils.signalStrength = lteSignalStrength * 2 - 113; // [-113, -51]
                } else {
                    // On non-LTE networks the value is updated only when the network type counts
                    // as fast; otherwise the previous value stays.
                    if (isMobileDataFast()) {
                        int gsmSignalStrength = signalStrength.getGsmSignalStrength();
                        NetworkUtils.signalStrength = gsmSignalStrength * 2 - 113; // [-113, -51]
                    }
                }
            }
        };
        // LISTEN_SIGNAL_STRENGTHS delivers the current strength and every later change to this
        // listener.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public static int getNetworkSignalLevel() {
        // Wi-Fi levels: from -1 to -69 dBm is 0, from -71 to -79 is 1, and anything else,
        // including exactly -70, -80 and any non-negative value, is 2.
        if (isWifiConnected()) {
            // Level 3 is returned only if Wi-Fi drops between this check and the one just above.
            if (isWifiConnected()) {
                WifiManager wifiManager = (WifiManager) ApiHolder.getInstance().context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int rssi = wifiInfo.getRssi();
                if (rssi < 0 && rssi > -70) {
                    // 无线热点高
                    return 0;
                } else if (rssi < -70 && rssi > -80) {
                    // 无线热点一般
                    return 1;
                } else {
                    // 无线热点低
                    return 2;
                }
            }
        } else {
            // Mobile levels: a slow network type is always 2. Otherwise -1 to -89 dBm is 0, -90 to
            // -99 is 1, and the rest, including the initial 0, is 2. For example, -95 gives 1.
            if (!isMobileDataFast()) {
                return 2;
            }
            if (signalStrength < 0 && signalStrength > -90) {
                // 移动热点高
                return 0;
            } else if (signalStrength <= -90 && signalStrength > -100) {
                // 移动热点一般
                return 1;
            } else {
                // 移动热点低
                return 2;
            }
        }
        // wifi连接已断开
        return 3;
    }

    public static boolean isWifiConnected() {
        // From API 23 the active network's capabilities are checked for a Wi-Fi transport, and no
        // active network or no capabilities counts as not connected. Older versions compare the
        // legacy active network type.
        if (Build.VERSION.SDK_INT >= 23) {
            ConnectivityManager connectivityManager = (ConnectivityManager) ApiHolder.getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null || connectivityManager.getActiveNetwork() == null || connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork()) == null) {
                return false;
            }
            return connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork()).hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } else {
            return getActiveNetworkType() == ConnectivityManager.TYPE_WIFI;
        }
    }

    /**
     * Returns -1 when there is no ConnectivityManager or no active network; -1 matches no real
     * type.
     */
    private static int getActiveNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ApiHolder.getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return -1;
        }
        return networkInfo.getType();
    }

    /**
     * True for the listed 3G and 4G types (EVDO, the HSPA family, UMTS, EHRPD, LTE). 2G types and
     * every unlisted type, NR included, give false.
     */
    private static boolean isMobileDataFast() {
        TelephonyManager telephonyManager = (TelephonyManager) ApiHolder.getInstance().context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            default:
                return false;
        }
    }

}
