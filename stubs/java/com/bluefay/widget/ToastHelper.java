// Stand-in for the unpublished bluefay framework's toast helper: a short toast on the app context.
package com.bluefay.widget;

import android.widget.Toast;

import com.bluefay.context.AppContext;

public final class ToastHelper {
    private ToastHelper() {
    }

    public static void show(int resId) {
        Toast.makeText(AppContext.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
