/*
 * Holds two static helpers: one reads total memory from the kernel's meminfo, the other builds the
 * app facts from the package manager. Both log failures and return a fallback instead of throwing.
 */
package com.elbebex.crashlytics.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.elbebex.crashlytics.info.ExtraInfoProvider;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads device and app facts for the reports.
 */
public final class DeviceUtils {

	private DeviceUtils() {
	}

	/** Total memory in bytes, from /proc/meminfo; 0 if unknown. */
	public static long readTotalMemory() {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					// Strips every non-digit and multiplies by 1024, so "MemTotal:  3882000 kB"
					// gives 3975168000 bytes.
					return Long.parseLong(line.replaceAll("\\D", "")) * 1024;
				}
			}
		} catch (IOException | NumberFormatException e) {
			Logger.warn("meminfo: " + e);
		}
		return 0;
	}

	public static ExtraInfoProvider createAppInfo(Context context, String packageName) {
		ExtraInfoProvider info = new ExtraInfoProvider();
		info.packageName = packageName;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
			info.versionName = pi.versionName;
			info.versionCode = pi.versionCode;
		} catch (Exception e) {
			Logger.error(e);
		}
		return info;
	}
}
