/*
 * Decodes image bytes into a Bitmap and returns null before calling the decoder when the input is
 * missing or empty.
 */
package com.melrara.api.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtils {

    /**
     * Null for null, empty or undecodable bytes.
     */
    public static Bitmap decode(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
