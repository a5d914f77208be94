/*
 * Starts an app for tel, mailto, sms and smsto links: tel opens the dialer and the others open a
 * send screen, with the URI passed on as is. True means the link was handed off; false leaves it
 * to the caller.
 */
package com.melrara.browser.webcore;

import android.content.Intent;
import android.net.Uri;

import com.melrara.api.utils.ColorUtils;

/**
 * Opens the links that only an app can serve (phone, mail, SMS) in that app.
 */
public class AppLinkHandler {

    public static boolean handle(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String action;
        if ("tel".equals(scheme)) {
            action = Intent.ACTION_DIAL;
        } else if ("mailto".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme)) {
            action = Intent.ACTION_SENDTO;
        } else {
            return false;
        }
        Intent intent = new Intent(action, uri);
        // Lets the activity start from a context that may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ColorUtils.getAppContext().startActivity(intent);
        return true;
    }
}
