package com.elbebex.core.diagnostics;

import android.app.ActivityManager;
import android.content.Context;

public final class ProcessUtils {

    /**
     * Matches this pid against the running app processes and returns "mda_process" when none
     * matches.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        // Get current process name
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return "mda_process";
    }
}
