/*
 * Tells whether a package with the given name is installed by asking the PackageManager for its
 * info. Any exception, including the name not being found, gives false.
 */
package com.elbebex.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class PackageUtils {
    public static boolean isPackageInstalled(Context ctx, String pkg) {
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(pkg, 0);
            return pi != null;
        } catch (Exception e) {
            // not found
        }
        return false;
    }
}
