package com.elbebex.crashlytics.info;

import java.util.Map;

/**
 * The facts of the reporting app that go with each report.
 */
public final class ExtraInfoProvider {
	public String packageName;
	public String versionName;
	public int versionCode;

	public void appendTo(Map<String, String> map) {
		map.put("packageName", packageName);
		map.put("versionName", versionName);
		map.put("versionCode", String.valueOf(versionCode));
	}
}
