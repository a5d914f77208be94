package com.elbebex.crashlytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elbebex.crashlytics.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helpers of the crash reporter: app, process and network facts, and the report signature.
 */
public final class CrashUtils {

	private CrashUtils() {
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			Logger.error(e);
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** The name of the process with this id, from /proc; null if unknown. */
	public static String getProcessName(int pid) {
		try (FileInputStream in = new FileInputStream("/proc/" + pid + "/cmdline")) {
			byte[] buf = new byte[256];
			int n = in.read(buf);
			int end = 0;
			while (end < n && buf[end] != 0) {
				end++;
			}
			return end > 0 ? new String(buf, 0, end, StandardCharsets.UTF_8).trim() : null;
		} catch (IOException e) {
			return null;
		}
	}

	/** "w" on Wi-Fi, "g" on a mobile network, "" when not connected. */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "w" : "g";
	}

	/** The SSID without the quotes Android puts around it. */
	public static String formatSsid(String ssid) {
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public static String formatBssid(String bssid) {
		return bssid == null ? null : bssid.toLowerCase(Locale.US);
	}

	/** Upper-case MD5 hex of the values in key order, followed by the key. */
	public static String sign(Map<String, String> params, String key) {
		StringBuilder sb = new StringBuilder();
		for (String value : new TreeMap<String, String>(params).values()) {
			sb.append(value == null ? "" : value);
		}
		sb.append(key == null ? "" : key);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			Logger.error(e);
			return "";
		}
	}
}
