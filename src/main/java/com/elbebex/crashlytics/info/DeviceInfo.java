/*
 * Holds the device facts of one report as public fields and copies them into a string map under
 * fixed keys, with the numeric fields written as decimal text.
 */
package com.elbebex.crashlytics.info;

import java.util.Map;

/**
 * The device facts that go with each report.
 */
public final class DeviceInfo {
	public String device;
	public String display;
	public String type;
	public String model;
	public String product;
	public int sdkInt;
	public String release;
	public String incremental;
	public String board;
	public String fingerprint;
	public long memory;
	public String baseband;

	/**
	 * Each put overwrites any entry already under that key, and null fields go in as null values.
	 */
	public void appendTo(Map<String, String> map) {
		map.put("device", device);
		map.put("display", display);
		// The type field is stored under the key buildType, not type.
		map.put("buildType", type);
		map.put("model", model);
		map.put("product", product);
		map.put("sdkInt", String.valueOf(sdkInt));
		map.put("release", release);
		map.put("incremental", incremental);
		map.put("board", board);
		map.put("fingerprint", fingerprint);
		map.put("memory", String.valueOf(memory));
		map.put("baseband", baseband);
	}
}
