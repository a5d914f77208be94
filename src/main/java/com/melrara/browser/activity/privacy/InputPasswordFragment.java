/*
 * Runs the privacy space's code-entry screen in one of three modes: setting a first code, logging
 * in against the stored code, or choosing a new code in RESET status. The host must set status and
 * listener before the view is built, because initView reads status once to decide login mode,
 * titles and hints. After that, PassCodeView drives the screen through its callbacks. When entry
 * finishes, the fragment tells the listener which case ended and leaves the choice of the next
 * screen to the host. The forget-password link likewise only forwards to the listener.
 */
package com.melrara.browser.activity.privacy;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melrara.api.utils.ColorUtils;
import com.melrara.browser.R;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.utils.KeyboardUtils;
import com.melrara.browser.view.PassCodeView;
import com.melrara.browser.view.TitleBarView;
import com.melrara.framework.util.ToastUtils;

public class InputPasswordFragment extends BaseFragment {

    public interface PasswordListener {
        void onPasswordResult(boolean isSet, boolean isReset);
        void onForgetPassword();
    }

    /**
     * RESET shows the reset title, hides forget-password and saves the finished entry as the
     * privacy user; DEFAULT means set or log in, depending on whether a privacy user is stored.
     */
    public enum Status {
        DEFAULT,
        RESET,
    }

    String password = null;
    public Status status = Status.DEFAULT;

    PasswordListener listener;
    /**
     * Computed once in initView and reused by the error callback and by the event name in
     * onResume.
     */
    boolean loginMode = false;

    @Bind(R.id.fake_status_bar)
    View fake_status_bar;

    @Bind(R.id.tbv_security)
    TitleBarView tbv_security;

    @Bind(R.id.tv_input_password_tips)
    TextView tv_input_password_tips;

    @Bind(R.id.tv_input_password_dec)
    TextView tv_input_password_dec;

    @Bind(R.id.pcv_password)
    PassCodeView pcv_password;

    @Bind(R.id.tv_forget_password)
    TextView tv_forget_password;

    public static InputPasswordFragment newInstance() {
        return new InputPasswordFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_input_password;
    }

    @Override
    public void initView(View view) {
        applyStatusBarColor(fake_status_bar, ColorUtils.getColor(R.color.white));
        // A non-empty stored user with DEFAULT gives login mode; an empty user, or RESET status,
        // gives the set-code layout.
        loginMode = !TextUtils.isEmpty(AppSettings.getInstance().getPrivacyUser()) && status == Status.DEFAULT;
        if (loginMode) {
            tbv_security.setTitle(ColorUtils.getAppContext().getString(R.string.privacy_login_title));
            tv_input_password_tips.setText(R.string.privacy_login_input_dec);
            tv_input_password_dec.setVisibility(View.GONE);
            tv_forget_password.setVisibility(View.VISIBLE);
            // Hands the view the stored code for this login.
            pcv_password.setPassword(AppSettings.getInstance().getPrivacyCode());
        } else {
            tbv_security.setTitle(ColorUtils.getAppContext().getString(R.string.privacy_setting_password_title));
            tv_input_password_tips.setText(R.string.privacy_setting_password_dec);
            tv_input_password_dec.setVisibility(View.INVISIBLE);
        }

        // Runs after the branch above so that RESET overrides the set-code title; RESET never
        // takes the login branch, because loginMode requires DEFAULT.
        if (status == Status.RESET) {
            tbv_security.setTitle(ColorUtils.getAppContext().getString(R.string.privacy_reset_password_title));
            tv_forget_password.setVisibility(View.GONE);
        }
        tbv_security.setTitleBarBackListener(new TitleBarView.OnTitleBarBackListener() {
            @Override
            public void onBackClick() {
                // Back goes through the activity's own back handling, unlike the first-use screen,
                // which finishes the activity.
                getActivity().onBackPressed();
            }
        });
        // Opens the keyboard after a 300 ms delay, and only if the activity still exists and is
        // not finishing, because the fragment may be gone by then.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    KeyboardUtils.showKeyboard(pcv_password);
                }
            }
        }, 300);
        pcv_password.setOnPassCodeListener(new PassCodeView.OnPassCodeListener() {
            @Override
            public void onInputFirstComplete() {
                // After the first entry, the hint asks for the code again and the mismatch line is
                // hidden.
                EventReporter.trackEvent("lsbr_newprivate_pswd2");
                tv_input_password_dec.setVisibility(View.INVISIBLE);
                tv_input_password_tips.setText(R.string.privacy_setting_password_again);
            }

            @Override
            public void onInputError() {
                // In login mode an error shows no hint or toast here; in set mode a mismatch keeps
                // the repeat prompt and shows the error line.
                if (!loginMode) {
                    tv_input_password_tips.setText(R.string.privacy_setting_password_again);
                    tv_input_password_dec.setVisibility(View.VISIBLE);
                    ToastUtils.showToast(getContext(), R.string.msg_privacy_password_error);
                }
            }

            @Override
            public void onInputFinish(String secondInputData) {
                if (listener != null) {
                    // With an empty stored user and DEFAULT the listener gets (true, false), so
                    // the host opens secret setup. A stored user with DEFAULT gives (false,
                    // false), and RESET gives (false, true); both lead to the switch screen.
                    listener.onPasswordResult(status == Status.DEFAULT && TextUtils.isEmpty(AppSettings.getInstance().getPrivacyUser()), status == Status.RESET);
                }
                password = secondInputData;
                // Only RESET stores the entry as the privacy user here, and it does so after the
                // listener has already been called.
                if (status == Status.RESET) {
                    AppSettings.getInstance().setPrivacyUser(secondInputData);
                }
            }
        });
        // OR-ing in the underline flag keeps the paint's other flags.
        tv_forget_password.getPaint().setFlags(tv_forget_password.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @OnClick(R.id.tv_forget_password)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_password:
                if (listener != null) {
                    listener.onForgetPassword();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field can already be null once the binder's unbind has run.
        if (pcv_password != null) {
            pcv_password.reset();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses loginMode from the last initView, so the event name matches the layout shown.
        EventReporter.trackEvent(!loginMode ? "lsbr_newprivate_pswd1" : "lsbr_oldprivate_pswd");
        // Clears any partial entry each time the screen resumes.
        pcv_password.setText("");
    }
}
