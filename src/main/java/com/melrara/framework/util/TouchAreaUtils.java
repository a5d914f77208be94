/*
 * Enlarges a view's touch target by installing a TouchDelegate on its parent. The target is the
 * view's hit rectangle grown by a padding on every side. The one-argument form uses 20dp converted
 * to pixels.
 */
package com.melrara.framework.util;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public final class TouchAreaUtils {
    private static long lastTouchTime = 0;

    public static void expandTouchArea(final View view) {
        // 20dp, rounded to pixels
        Resources res = view.getContext().getResources();
        // For example, density 2.0 gives 40.5, which truncates to 40 pixels. The 0.5 rounds to the
        // nearest pixel.
        final int padding = (int) (res.getDisplayMetrics().density * 20.0f + 0.5f);
        expandTouchArea(view, padding);
    }

    public static void expandTouchArea(final View view, final int padding) {
        final View parent = (View) view.getParent();
        // Posting defers the work until after a pending layout, so getHitRect reports the laid-out
        // position in the parent's coordinates. The view must already have a View parent. Each
        // parent holds one delegate, so a later call for another child replaces it.
        parent.post(new Runnable() {
            public final void run() {
                Rect touchAreaRect = new Rect();
                view.getHitRect(touchAreaRect);
                touchAreaRect.top -= padding;
                touchAreaRect.bottom += padding;
                touchAreaRect.left -= padding;
                touchAreaRect.right += padding;
                parent.setTouchDelegate(new TouchDelegate(touchAreaRect, view));
            }
        });
    }
}
