/*
 * Puts plain text on the system clipboard through the context held by ApiHolder, which must be set
 * before the call.
 */
package com.melrara.api.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.melrara.api.ApiHolder;

public final class ClipboardUtils {

    public static void copyText(String text) {
        Context context = ApiHolder.getInstance().context;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is given a null label; only the text is set.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
