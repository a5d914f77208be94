/*
 * Gates android.util.Log calls on the static level, printing a message only when level is at least
 * that priority's constant. With the default 0 nothing prints, and level = Log.INFO (4) prints
 * debug and info but not warn or error.
 */
package co.mellevel.lib.utils;

import android.util.Log;

public final class AppLog {
    public static int level;

    public static void logDebug(String logtag, String msg) {
        if (level >= Log.DEBUG) Log.d(logtag, msg);
    }

    public static void logErrorWithThrowable(String logtag, String msg, Throwable throwable) {
        if (level >= Log.ERROR) Log.e(logtag, msg, throwable);
    }

    public static void logError(String logtag, String msg) {
        if (level >= Log.ERROR) Log.e(logtag, msg);
    }

    public static void logInfo(String logtag, String msg) {
        if (level >= Log.INFO) Log.i(logtag, msg);
    }

    public static void logWarn(String logtag, String msg) {
        if (level >= Log.WARN) Log.w(logtag, msg);
    }
}
