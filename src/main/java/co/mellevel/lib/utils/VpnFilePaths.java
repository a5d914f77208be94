/*
 * Builds a flat name: package a.b and user.dat give a.b.vpnsdk.user.dat, and a null context drops
 * the prefix.
 */
package co.mellevel.lib.utils;

import android.content.Context;

public final class VpnFilePaths {
    public static String getVpnFilePath(Context context, String fileName) {
        String prefix = context == null ? "" : context.getPackageName();
        return prefix + ".vpnsdk." + fileName;
    }
}
