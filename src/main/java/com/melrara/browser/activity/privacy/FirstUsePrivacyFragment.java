/*
 * Shows the privacy space's introduction screen and passes the start tap to whatever StartListener
 * the host assigned. PrivacyActivity sets startListener right after newInstance, so it is in place
 * before any tap. Without a listener the tap does nothing, not even the event report. Building the
 * view also records in preferences that this page was seen.
 */
package com.melrara.browser.activity.privacy;

import android.content.Context;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.melrara.api.utils.ColorUtils;
import com.melrara.api.utils.PrefUtils;
import com.melrara.browser.R;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.view.TitleBarView;

public class FirstUsePrivacyFragment extends BaseFragment {

    public interface StartListener {
        void onStart();
    }

    @Bind(R.id.tbv_setting)
    TitleBarView tbv_setting;

    @Bind(R.id.fake_status_bar)
    View fake_status_bar;

    StartListener startListener;

    public static FirstUsePrivacyFragment newInstance() {
        return new FirstUsePrivacyFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_first_use_privacy;
    }

    @Override
    public void initView(View view) {
        // 记录已进入过私密空间首页
        PrefUtils.put("key_home_privacy_view_click", Boolean.TRUE);
        applyStatusBarColor(fake_status_bar, ColorUtils.getColor(R.color.privacy_first_end_bg));
        tbv_setting.setTitleBarBackListener(new TitleBarView.OnTitleBarBackListener() {
            @Override
            public void onBackClick() {
                // Back finishes the whole activity rather than popping a fragment, so the user
                // leaves the privacy flow entirely.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick(R.id.btn_privacy_start)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_privacy_start:
                if (startListener != null) {
                    // The enter event is reported only when a listener will actually handle the
                    // tap.
                    EventReporter.trackEvent("lsbr_newprivate_enter");
                    startListener.onStart();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, so returning to this screen counts again.
        EventReporter.trackEvent("lsbr_newprivate_expo");
    }
}
