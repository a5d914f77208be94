package com.elbebex.crashlytics;

import android.app.Application;

/**
 * Entry point of the crash reporter: the app calls it once per process.
 */
public final class CrashlyticsSetup {

	private CrashlyticsSetup() {
	}

	public static void init(Application app, CrashConfig config) {
		CrashReporter.getInstance(app, config);
	}
}
