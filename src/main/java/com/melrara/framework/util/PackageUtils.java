/*
 * Wraps PackageManager queries for installed packages and APK archive files. It covers install
 * permission, presence, version codes, package names and icons, and it starts the system
 * installer. Lookups report absence with -1 or null rather than throwing. The installer path
 * chooses a FileProvider content URI or a file URI by API level.
 */
package com.melrara.framework.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

public final class PackageUtils {
    public static boolean canInstallPackages(Context context) {
        if (context == null) {
            return false;
        }
        // Before API 26 installs need no per-app permission, so true is returned. From API 26 the
        // app must hold the user's "install unknown apps" grant.
        return Build.VERSION.SDK_INT >= 26 ? context.getPackageManager().canRequestPackageInstalls() : true;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo;
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes a false result.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo != null;
    }

    public static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static Bitmap getAppIcon(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            if (pm.getApplicationInfo(packageName, 0) == null) {
                return null;
            }
            // The drawable is cast to BitmapDrawable. An icon of another drawable type throws
            // ClassCastException, and the catch turns it into null, as it does any other failure.
            BitmapDrawable icon = (BitmapDrawable) pm.getApplicationIcon(packageName);
            if (icon == null) {
                return null;
            }
            return icon.getBitmap();
        } catch (Throwable th) {
            return null;
        }
    }

    public static Bitmap getApkIcon(Context context, String apkPath) {
        if (context == null || TextUtils.isEmpty(apkPath)) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            // Flag 1 is GET_ACTIVITIES. A file that is not a parsable APK returns null here.
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, 1);
            if (info == null) {
                return null;
            }
            // Point the archive's application info at the file so its icon can be loaded
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            BitmapDrawable bitmapDrawable = (BitmapDrawable) appInfo.loadIcon(pm);
            if (bitmapDrawable == null) {
                return null;
            }
            return bitmapDrawable.getBitmap();
        } catch (Throwable th) {
            LogUtils.logException(th);
            return null;
        }
    }

    public static int getInstalledVersionCode(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return -1;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // -1 stands for "not installed" and for an empty name. A real version code is expected to
        // be positive, so callers can compare it against an APK's code.
        return packageInfo != null ? packageInfo.versionCode : -1;
    }

    public static int getApkVersionCode(Context context, String apkPath) {
        if (context == null || TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            return -1;
        }
        PackageInfo packageInfo = null;
        try {
            LogUtils.logDebug("isApk");
            // Unlike getApkIcon, flags are 0 because only the version code is needed. Failures
            // leave packageInfo null, so the result is -1.
            packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            LogUtils.logDebug("isApk " + (packageInfo == null));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return packageInfo != null ? packageInfo.versionCode : -1;
    }

    public static String getApkPackageName(Context context, String apkPath) {
        if (context == null || TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            return null;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A missing file or an unparsable archive gives null.
        return packageInfo == null ? null : packageInfo.packageName;
    }

    public static void installApk(Context context, String apkPath) {
        if (apkPath == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(apkPath);
            if (Build.VERSION.SDK_INT >= 24) {
                // This is FLAG_ACTIVITY_NEW_TASK with FLAG_GRANT_READ_URI_PERMISSION. NEW_TASK
                // allows a non-activity context. The grant lets the installer read the content URI
                // from the "<package>.provider" authority.
                intent.setFlags(268435457);
                intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file), "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // File URIs need no read grant below API 24, so only NEW_TASK is set.
                intent.setFlags(268435456);
            }
            // If no activity can handle the intent, nothing is started and no error is reported.
            if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                context.startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
