/*
 * Hosts the privacy space flow in a single container and moves between the first-use, code-entry,
 * secret-setup and switch screens. initView picks the opening screen by whether a privacy user is
 * stored. Each fragment reports its outcome through a listener field that createFragment wires up.
 * The listeners below pick the next fragment and set its status before switching, and each
 * fragment is tagged so that onBackPressed can find it later.
 */
package com.melrara.browser.activity.privacy;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.melrara.browser.R;
import com.melrara.browser.base.BaseActivity;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.settings.AppSettings;

public class PrivacyActivity extends BaseActivity {

    /**
     * Keys for createFragment: FIRST is the introduction, SET is secret setup, PASSWORD is code
     * entry and SWITCH is the switch screen.
     */
    public enum Status {
        FIRST,
        SET,
        PASSWORD,
        SWITCH,
    }

    public Status currentStatus = Status.FIRST;

    /**
     * 首次进入
     */
    FirstUsePrivacyFragment.StartListener firstUseListener = new FirstUsePrivacyFragment.StartListener() {
        @Override
        public void onStart() {
            // A new code-entry screen in DEFAULT status; since first use means no stored user, it
            // opens as set-code rather than login.
            InputPasswordFragment passwordFragment = (InputPasswordFragment) createFragment(Status.PASSWORD);
            passwordFragment.status = InputPasswordFragment.Status.DEFAULT;
            switchFragment(R.id.fragment_privacy_container, passwordFragment, "inputPasswordFragment");
        }
    };

    /**
     * 设置私密码页面
     */
    SetSecretFragment.SecretCallback setSecretListener = new SetSecretFragment.SecretCallback() {
        @Override
        public void onSecretSaved(boolean backHome) {
            // backHome true returns to code entry in RESET status, so the next code replaces the
            // privacy user; false goes straight to the switch screen.
            if (backHome) {
                InputPasswordFragment passwordFragment = (InputPasswordFragment) createFragment(Status.PASSWORD);
                // Inside this branch backHome is true, so the status is always RESET.
                passwordFragment.status = backHome ? InputPasswordFragment.Status.RESET : InputPasswordFragment.Status.DEFAULT;
                switchFragment(R.id.fragment_privacy_container, passwordFragment, "inputPasswordFragment");
            } else {
                // The switch fragment gets no listener, and no status is set on it here.
                switchFragment(R.id.fragment_privacy_container, createFragment(Status.SWITCH), "switchPrivacyFragment");
            }
        }

        @Override
        public void onSecretReset() {
            switchFragment(R.id.fragment_privacy_container, createFragment(Status.SWITCH), "switchPrivacyFragment");
        }
    };

    InputPasswordFragment.PasswordListener passwordListener = new InputPasswordFragment.PasswordListener() {
        @Override
        public void onPasswordResult(boolean isSet, boolean isReset) {
            // isSet is true only for a first code entered while no user is stored, which leads to
            // secret setup.
            if (isSet) {
                switchFragment(R.id.fragment_privacy_container, createFragment(Status.SET), "setSecretFragment");
            } else {
                SwitchPrivacyFragment privacyFragment = (SwitchPrivacyFragment) createFragment(Status.SWITCH);
                // isReset separates a new code after reset from an ordinary login.
                privacyFragment.status = isReset ? SwitchPrivacyFragment.Status.RESET : SwitchPrivacyFragment.Status.SET;
                switchFragment(R.id.fragment_privacy_container, privacyFragment, "switchPrivacyFragment");
            }
        }

        @Override
        public void onForgetPassword() {
            // Forget-password opens secret setup in RESET status, so backing out of it does not
            // clear the privacy user.
            SetSecretFragment setSecretFragment = (SetSecretFragment) createFragment(Status.SET);
            setSecretFragment.status = SetSecretFragment.Status.RESET;
            switchFragment(R.id.fragment_privacy_container, setSecretFragment, "setSecretFragment");
        }
    };

    /**
     * Builds a new fragment on each call and attaches the matching activity listener. Callers set
     * status afterwards but before switching, because InputPasswordFragment reads status in
     * initView. The default branch returns null, yet all four constants are handled.
     */
    private BaseFragment createFragment(Status status) {
        switch (status) {
            case FIRST:
                FirstUsePrivacyFragment firstUsePrivacyFragment = FirstUsePrivacyFragment.newInstance();
                firstUsePrivacyFragment.startListener = firstUseListener;
                return firstUsePrivacyFragment;
            case SET:
                SetSecretFragment secretFragment = SetSecretFragment.newInstance();
                secretFragment.callback = setSecretListener;
                return secretFragment;
            case PASSWORD:
                InputPasswordFragment passwordFragment = InputPasswordFragment.newInstance();
                passwordFragment.listener = passwordListener;
                return passwordFragment;
            case SWITCH:
                return SwitchPrivacyFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_security;
    }

    @Override
    public boolean isTransparentStatusBar() {
        return true;
    }

    public void onClick(View v) {

    }

    @Override
    public void initView() {
        BaseFragment fragment;
        String tag;
        // No stored privacy user means first use; otherwise code entry opens in DEFAULT status,
        // which makes it a login.
        if (TextUtils.isEmpty(AppSettings.getInstance().getPrivacyUser())) {
            fragment = createFragment(Status.FIRST);
            tag = "firstUsePrivacyFragment";
        } else {
            fragment = createFragment(Status.PASSWORD);
            tag = "inputPasswordFragment";
        }
        switchFragment(R.id.fragment_privacy_container, fragment, tag);
    }

    @Override
    public void onBackPressed() {
        // While the switch screen exists and is visible, back does nothing at all.
        Fragment switchFragment = getSupportFragmentManager().findFragmentByTag("switchPrivacyFragment");
        if (!(switchFragment instanceof SwitchPrivacyFragment && !switchFragment.isHidden())) {

            Fragment fragment = getSupportFragmentManager().findFragmentByTag("setSecretFragment");
            // While the secret page is visible in SET mode, back drops the unsaved code: it
            // removes the password screen and clears the privacy user, then goes back.
            if ((fragment instanceof SetSecretFragment) && !fragment.isHidden()) {
                if (((SetSecretFragment) fragment).status == SetSecretFragment.Status.SET) {
                    Fragment passwordFragment = getSupportFragmentManager().findFragmentByTag("inputPasswordFragment");
                    if (passwordFragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(passwordFragment).commit();
                    }
                    AppSettings.getInstance().setPrivacyUser("");
                }
                super.onBackPressed();
            } else {
                // Any other visible screen gets the normal back behaviour.
                super.onBackPressed();
            }

        }
    }
}
