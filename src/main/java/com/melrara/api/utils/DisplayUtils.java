/*
 * Static helpers for screen measurement and density adaptation. They read display metrics through
 * the context held in ApiHolder, or through a passed Activity or Application. dpToPx, the screen
 * size getters and getStatusBarHeight read ApiHolder.getInstance().context, so that context must
 * be set before they are called. adaptWidth and adaptHeight overwrite the density values in both
 * the application's and the activity's DisplayMetrics, so that layouts scale to a fixed 360 dp
 * width or 640 dp height. Both share the static density and scaledDensity fields, which keep the
 * original system values captured on the first call.
 */
package com.melrara.api.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melrara.api.ApiHolder;

public final class DisplayUtils {

    /**
     * Original system density, captured on the first adaptWidth or adaptHeight call. Zero means it
     * has not been captured yet; once set, it is the divisor when scaling the font density.
     */
    public static float density;
    /**
     * Original font density. The registered callback refreshes it when the font scale changes, so
     * later adapt calls pick up the user's new text size.
     */
    public static float scaledDensity;

    //dp to px
    public static int dpToPx(float dpValue) {
        final float scale = ApiHolder.getInstance().context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative values: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    //相应屏幕的宽度
    public static int getScreenWidth() {
        return ApiHolder.getInstance().context.getResources().getDisplayMetrics().widthPixels;
    }

    //相应屏幕的高度
    public static int getScreenHeight() {
        return ApiHolder.getInstance().context.getResources().getDisplayMetrics().heightPixels;
    }

    //获取状态栏的高度
    public static int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimen by name. getIdentifier returns 0 when no such resource
        // exists, and the method then returns 0.
        int resourceId = ApiHolder.getInstance().context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = ApiHolder.getInstance().context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //当前 Activity 接口UI全屏显示
    public static void setFullScreen(Activity activity, boolean fullscreen) {
        Window window = activity.getWindow();
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    //当前 Activity 接口UI按宽度适配
    public static void adaptWidth(Activity activity, Application application) {
        final float targetWidth = 360f;
        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        // Only the first call captures the metrics and registers the callback. Later calls would
        // otherwise read the density already overwritten below and register duplicate callbacks.
        if (density == 0) {
            density = displayMetrics.density;
            scaledDensity = displayMetrics.scaledDensity;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    // Re-reads scaledDensity after a font scale change, so the ratio scaledDensity
                    // / density used below keeps the user's text scale.
                    if (newConfig != null && newConfig.fontScale > 0) {
                        DisplayMetrics displayMetricsInner = application.getResources().getDisplayMetrics();
                        scaledDensity = displayMetricsInner.scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {
                }
            });
        }

        // Example: a 1080 px wide screen gives 1080 / 360 = 3.0, so 360 dp spans the full width.
        float targetDensity = displayMetrics.widthPixels / targetWidth;
        // Keeps the font-to-layout ratio. With original density 2.0, scaledDensity 2.3 and target
        // 3.0, text density becomes 2.3 / 2.0 * 3.0 = 3.45.
        float targetScaledDensity = scaledDensity / density * targetDensity;
        // 160 dpi is the baseline where one dp equals one pixel, so density 3.0 gives 480 dpi. The
        // int cast below truncates any fraction.
        float targetDensityDpi = 160 * targetDensity;

        displayMetrics.density = targetDensity;
        displayMetrics.scaledDensity = targetScaledDensity;
        displayMetrics.densityDpi = (int) targetDensityDpi;

        // The activity has its own Resources, so its metrics are overwritten as well; changing
        // only the application's would leave the activity's layouts at the old density.
        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.densityDpi = (int) targetDensityDpi;
    }

    //当前 Activity 接口UI按高度适配
    public static void adaptHeight(Activity activity, Application application) {
        final float targetHeight = 640f;
        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        // Same capture as in adaptWidth. Both methods share the static fields, so whichever runs
        // first records the originals.
        if (density == 0) {
            density = displayMetrics.density;
            scaledDensity = displayMetrics.scaledDensity;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        DisplayMetrics displayMetricsInner = application.getResources().getDisplayMetrics();
                        scaledDensity = displayMetricsInner.scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {
                }
            });
        }

        // Same as the width case but driven by height: a 1920 px high screen gives 1920 / 640 =
        // 3.0.
        float targetDensity = displayMetrics.heightPixels / targetHeight;
        float targetScaledDensity = scaledDensity / density * targetDensity;
        float targetDensityDpi = 160 * targetDensity;

        displayMetrics.density = targetDensity;
        displayMetrics.scaledDensity = targetScaledDensity;
        displayMetrics.densityDpi = (int) targetDensityDpi;

        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.densityDpi = (int) targetDensityDpi;
    }

    //是否横屏
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    //是否有导航栏
    public static boolean hasNavigationBar(Activity activity) {
        // Scans the decor view's direct children for one whose resource entry name is
        // navigationBarBackground. Any exception raised during the scan results in false.
        try {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            if (null != decorView) {
                int i = 0;
                while (i < decorView.getChildCount()) {
                    decorView.getChildAt(i).getContext().getPackageName();
                    // Views without an id report -1, and skipping them avoids a resource name
                    // lookup for an id that has no entry.
                    if (decorView.getChildAt(i).getId() != -1) {
                        String resourceEntryName = activity.getResources().getResourceEntryName(decorView.getChildAt(i).getId());
                        if ("navigationBarBackground".equals(resourceEntryName)) {
                            return true;
                        }
                    }
                    i++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
