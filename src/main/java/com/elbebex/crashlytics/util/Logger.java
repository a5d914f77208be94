/*
 * Wraps android.util.Log with static methods under one tag; debug and info format their arguments
 * printf-style.
 */
package com.elbebex.crashlytics.util;

import android.util.Log;

/**
 * Log output of the crash reporter.
 */
public final class Logger {
	private static final String TAG = "Crashlytics";

	private Logger() {
	}

	private static String format(String msg, Object... args) {
		// With no args the message is logged as is, so a literal % in it is never parsed.
		return args == null || args.length == 0 ? msg : String.format(msg, args);
	}

	public static void debug(String msg, Object... args) {
		Log.d(TAG, format(msg, args));
	}

	public static void info(String msg, Object... args) {
		Log.i(TAG, format(msg, args));
	}

	public static void warn(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void error(Throwable e) {
		// String.valueOf turns a null message into the text "null".
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
