/*
 * Plays a short transition screen when privacy mode is entered, then closes its activity. initView
 * switches the global current user to the stored privacy user, releases all downloads, sets the
 * caption from status, starts an endless spin on the loading icon, fades in the rows of the line
 * container one after another, and schedules the activity to finish after one second with a
 * fade-out and event 3004. onDestroyView cancels the spin.
 */
package com.melrara.browser.activity.privacy;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.melrara.api.utils.ColorUtils;
import com.melrara.browser.GlobalConfig;
import com.melrara.browser.R;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.framework.download.DownloadManager;

/**
 * 隐私模式切换动画
 */
public class SwitchPrivacyFragment extends BaseFragment {

    public enum Status {
        SET, RESET
    }

    public static SwitchPrivacyFragment newInstance() {
        return new SwitchPrivacyFragment();
    }

    @Bind(R.id.fake_status_bar) View fake_status_bar;
    @Bind(R.id.tv_privacy_swith_mode) TextView tv_privacy_swith_mode;
    @Bind(R.id.iv_privacy_loading) ImageView iv_privacy_loading;
    @Bind(R.id.ll_switch_privacy_line) LinearLayout ll_switch_privacy_line;

    /**
     * Read once in initView to pick the caption, so it must be set before the view is created.
     */
    Status status = Status.SET;

    private ObjectAnimator objectAnimator;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_switch_privacy;
    }

    @Override
    public final void initView(final View view) {
        applyStatusBarColor(fake_status_bar, ColorUtils.getColor(R.color.white));
        GlobalConfig.currentUser = AppSettings.getInstance().getPrivacyUser();
        DownloadManager.getInstance().releaseAll();
        tv_privacy_swith_mode.setText((int) (status == Status.RESET ? R.string.privacy_swith_reset_mode : R.string.privacy_swith_mode));

        // Runs 1000 ms later; by then the activity may be finishing or detached, which the guard
        // below handles.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().finish();
                // Called right after finish, so the closing screen fades out and no enter
                // animation (0) is used.
                getActivity().overridePendingTransition(0, android.R.anim.fade_out);
                EventBusUtils.postEvent(3004, null, null);
                EventReporter.trackEvent("lsbr_newprivate_home");
            }
        }, 1000);

        // One turn from 0 to 359 degrees every 800 ms with linear timing, repeated without end
        // (-1) until cancelled in onDestroyView.
        objectAnimator = ObjectAnimator.ofFloat(iv_privacy_loading, "rotation", 0, 359).setDuration(800);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        objectAnimator.setInterpolator(linearInterpolator);
        objectAnimator.setRepeatCount(-1);
        objectAnimator.start();

        // 依次淡入每一行
        for (int i = 0; i < ll_switch_privacy_line.getChildCount(); i++) {
            // Row i starts after i * 400 ms and fades in over 400 ms: with three rows, the third
            // starts at 800 ms and is opaque at 1200 ms.
            View childView = ll_switch_privacy_line.getChildAt(i);
            // Alpha is set to 0 first so rows still waiting out their delay stay hidden instead of
            // flashing visible.
            childView.setAlpha(0);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(childView, "alpha", 0, 1);
            AnimatorSet animSetXY = new AnimatorSet();
            animSetXY.play(alpha);
            animSetXY.setDuration(400);
            animSetXY.setInterpolator(new LinearInterpolator());
            animSetXY.setStartDelay(i * 400L);
            animSetXY.start();
        }
    }

    @Override
    public void onDestroyView() {
        // The spin repeats forever, so it is cancelled here to stop it running against a view that
        // is being destroyed.
        if (objectAnimator != null) {
            objectAnimator.cancel();
            objectAnimator = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventReporter.trackEvent("lsbr_newprivate_switch");
    }
}
