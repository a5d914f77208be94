/*
 * Derives tab overview sizes from screen metrics: a card width, a vertical translation and that
 * translation's ratio to the usable height. The constructor runs updateSizes, which fills the
 * public fields returned by the getters. It must be called again for the values to follow a change
 * in screen size.
 */
package com.melrara.browser.activity.tab;

import android.view.View;

import com.melrara.api.utils.DisplayUtils;

public final class TabAnimatorHelper  {
    public static TabAnimatorHelper instance;

    public interface TabAnimatorCallback {}

    /** The view this helper belongs to. */
    private View view;

    /** Tab status */
    public enum TabStatus{OPEN, CLOSE}

    /** True if the status bar is not taken off the usable height. */
    private boolean fullScreen = false;

    public int tabWidth = 0;
    public int tabTranslation = 0;
    public float tabScaleRatio;

    private float tabWidthRatio = 0;
    private float screenRatio = 0;

    private TabStatus status = TabStatus.CLOSE;

    private TabAnimatorCallback listener = null;

    private boolean animationEnabled = true;

    public TabAnimatorHelper(View view) {
        this.view = view;
        updateSizes();
    }

    public final int getTabWidth() {
        return tabWidth;
    }

    public final int getTabTranslation() {
        return tabTranslation;
    }

    public final float getTabScaleRatio() {
        return tabScaleRatio;
    }

    public final void updateSizes() {
        int width = DisplayUtils.getScreenWidth();
        int height = DisplayUtils.getScreenHeight();
        // Usable height over width. For example, 1920 px tall with a 72 px status bar and 1080 px
        // wide gives 1848 / 1080 ≈ 1.711. A width of 0 would make this infinite.
        screenRatio = (height - DisplayUtils.getStatusBarHeight()) * 1.0f / width * 1.0f;

        int top = 0;
        // fullScreen stays false here, so the status bar height is always taken off.
        if (!fullScreen) {
            top = DisplayUtils.getStatusBarHeight();
        }

        // The card is 56% of the screen width minus 20 dp. With a width of 1080 and 20 dp = 60 px,
        // that is 604 - 60 = 544.
        tabWidth = (int) (width * 0.56f);
        tabWidth = tabWidth - DisplayUtils.dpToPx(20.0f);
        tabWidthRatio = tabWidth * 1.0f / width * 1.0f - 0;

        // With the numbers above: (int)(1848 × 0.56) = 1034, minus (int)(60 × 1.711) = 102, gives
        // 932. The scale ratio is then 932 / 1848 ≈ 0.504.
        tabTranslation = (int) ((height - top) * 0.56f) - (int)(DisplayUtils.dpToPx(20.0f) * screenRatio);
        tabScaleRatio = 1.0f * tabTranslation / (height - top);
    }

}
