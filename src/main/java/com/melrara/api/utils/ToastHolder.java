/*
 * Holds a single Toast in a public static field shared by every caller.
 */
package com.melrara.api.utils;

import android.widget.Toast;

public final class ToastHolder {

    public static Toast toast;
}
