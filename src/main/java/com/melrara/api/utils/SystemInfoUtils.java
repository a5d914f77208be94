/*
 * Asks the activity manager for running services and compares each one's component class name with
 * the given name.
 */
package com.melrara.api.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.melrara.api.ApiHolder;

import java.util.List;

public final class SystemInfoUtils {

    /**
     * Whether a service of this app with this class name runs.
     */
    public static boolean isServiceRunning(String className) {
        ActivityManager manager = (ActivityManager) ApiHolder.getInstance().context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many entries as the call will report.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // The comparison is exact on the class name, so the fully qualified name must be
                // passed.
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }
}
