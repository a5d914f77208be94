/*
 * Shows a one-off guide popup anchored to the bottom of the activity's window, raised above the
 * navigation bar and the app's bottom bar. show reports an event, computes the vertical offset,
 * places the popup and then grows its content from zero scale with a short animation. A tap
 * anywhere on the content dismisses it, and dismiss drops the activity reference, so the activity
 * is held only between construction and dismissal.
 */
package com.melrara.browser.view.dialog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.melrara.api.utils.DisplayUtils;
import com.melrara.api.utils.ColorUtils;
import com.melrara.browser.R;
import com.melrara.browser.report.EventReporter;

public class NewGuideDialog extends BasePopupWindow {

    private Activity activity;

    public NewGuideDialog(Activity activity) {
        super(activity);
        this.activity = activity;

        // Not focusable and not outside-touchable, so touches outside the popup still reach the
        // page underneath.
        setFocusable(false);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.MenuNewGuidePopupWindowStyle);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        activity = null;
    }

    @Override
    public View getContentView(Context context) {
        // Content view is inflated via ColorUtils, and initView then attaches the dismiss-on-tap
        // listener to it.
        return ColorUtils.inflate(R.layout.dialog_new_guide);
    }

    @Override
    public void initView(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The base class's show runs first. The popup is then placed with showAtLocation using the
        // offset computed below.
        super.show();

        try {
            EventReporter.trackEvent("lsbr_homepage_newpop");

            // The navigation bar height is looked up only when DisplayUtils reports one, so on
            // devices without it the offset is just the bottom bar. For example, a 48 px
            // navigation bar plus a 56 px bottom bar gives a yOffset of 104 px above the window
            // bottom.
            int navigationBarHeight = 0;
            if (DisplayUtils.hasNavigationBar(activity)) {
                Resources resources = ColorUtils.getResources();
                // The dimension is found by name in the platform's own resources because no public
                // constant exposes it.
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            }

            int bottomHeight = ColorUtils.getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height);
            int yOffset = navigationBarHeight + bottomHeight;

            ViewGroup parent = null;
            // The parent comes from the popup's context rather than the activity field. It is the
            // root of that window's decor view, and it stays null if there is no window.
            Activity activity = (Activity) context;
            if (activity != null && activity.getWindow() != null) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                parent = (ViewGroup) decorView.getRootView();
            }

            showAtLocation(parent, Gravity.BOTTOM, 0, yOffset);

            final View rootView = getContentView();

            // Scale starts at zero so nothing flashes at full size. The animation is posted so
            // that it runs after layout, when the content's height is known.
            rootView.setScaleX(0);
            rootView.setScaleY(0);
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // Pivoting at the bottom edge makes the popup grow upward from its anchor.
                    getContentView().setPivotY(getContentView().getHeight());
                    PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
                    PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(rootView, scaleX, scaleY);
                    animator.setDuration(300);
                    animator.start();
                }
            });

        } catch (Exception e) {
        }
    }
}
