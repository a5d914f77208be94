/*
 * Each wrapper reads ApiHolder's context on every call, so none works until that context is set,
 * and all follow it if it is replaced. getContext and getAppContext return the same object.
 */
package com.melrara.api.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.melrara.api.ApiHolder;

/**
 * Resource look-ups through the application context that ApiHolder holds.
 */
public final class ColorUtils {

    public static Context getAppContext() {
        return ApiHolder.getInstance().context;
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static int getColor(int resId) {
        return getAppContext().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return getAppContext().getDrawable(resId);
    }

    public static String getString(int resId, Object... args) {
        // The args fill the format placeholders of the string resource.
        return getAppContext().getString(resId, args);
    }

    public static View inflate(int layoutId) {
        // With a null parent, the layout parameters of the layout's root are not applied.
        return LayoutInflater.from(getAppContext()).inflate(layoutId, null);
    }
}
