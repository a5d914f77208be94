/*
 * Builds an Intent to open a local file, choosing the target from the MIME type that MimeDetector
 * finds for it. JPEG images and HTML files are kept inside the app. An image goes to the app's own
 * photo action with the path as an extra, and HTML goes to its browser activity as a file URI.
 * Every other type gets a generic VIEW intent for an external app.
 */
package com.melrara.framework.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.melrara.framework.mime.detect.MimeDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileIntentFactory {
    // Types opened inside the app itself instead of by an external viewer
    private static final List<String> SUPPORTED_MIME_TYPES = new ArrayList<String>() {
        {
            add("image/jpeg");
            add("text/html");
        }
    };

    public static Intent createOpenIntent(Context context, String filePath) {
        Intent intent = new Intent();
        File file = new File(filePath);
        String mime = MimeDetector.detectMime(file);
        String mimeFile = MimeDetector.detectMime(new File(filePath));
        // An empty or unlisted MIME type skips the in-app branch. For example, "image/jpeg"
        // matches and takes the "image" branch, while "application/pdf" falls through to the
        // external VIEW intent.
        if (TextUtils.isEmpty(mimeFile) ? false : SUPPORTED_MIME_TYPES.contains(mimeFile)) {
            if (mime.contains("image")) {
                intent = new Intent("com.melrara.browser.media.photo");
                intent.setPackage(context.getPackageName());
                intent.putExtra("path", filePath);
            }
            if (mime.contains("html")) {
                intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), "com.melrara.browser.activity.BrowserActivity"));
                intent.setData(Uri.fromFile(new File(filePath)));
            }
            return intent;
        }
        // These are FLAG_ACTIVITY_NEW_TASK and FLAG_GRANT_READ_URI_PERMISSION. The grant lets the
        // receiving app read the FileProvider content URI used from API 24 on. Plain file URIs are
        // exposed only below API 24, where the platform still allows them.
        intent.addFlags(268435456);
        intent.addFlags(1);
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Build.VERSION.SDK_INT < 24 ? Uri.fromFile(file) : FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file), mime);
        LogUtils.logDebug("mime " + mime);
        return intent;
    }
}
