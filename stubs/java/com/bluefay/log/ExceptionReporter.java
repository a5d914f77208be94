// Stand-in for the unpublished bluefay framework's exception reporter: it writes what it is given
// to the Android log.
package com.bluefay.log;

import android.util.Log;

public final class ExceptionReporter {
    private static final String TAG = "ExceptionReporter";

    private ExceptionReporter() {
    }

    public static void report(Throwable e) {
        Log.w(TAG, e);
    }

    public static void report(String message) {
        Log.w(TAG, message);
    }

    public static void log(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
