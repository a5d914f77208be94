/*
 * Shows three privacy switches backed by the shared settings store and writes each change back at
 * once. The switches are read again from the store whenever the fragment resumes.
 */
package com.melrara.browser.activity.settings;

import android.os.Bundle;
import android.view.View;

import butterknife.Bind;

import com.melrara.browser.R;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.bean.EventInfo;

/**
 *隐私设置
 */
public class PrivacySettingFragment extends BaseFragment {
    @Bind(R.id.dnt_setting)
    LSettingItemSwitch mDNT;

    @Bind(R.id.external_app)
    LSettingItemSwitch mExternalApp;

    @Bind(R.id.disable_popwin)
    LSettingItemSwitch mDisablePopWindow;


    @Override
    public int getLayoutId() {
            return R.layout.fragment_privacy_setting;
    }

    @Override
    public void initView(View rootView) {
        bindSettings();
    }

    /**
     * Two switches show the inverse of their stored flag. With isExternalApp() true, the
     * external-app switch shows unchecked, and checking it stores externalapp=false; in the same
     * way, newwindows is stored as the negation of the pop-up switch. Do-not-track is stored as
     * shown.
     */
    private void bindSettings(){
            mDNT.setCheckedState(settings.isDoNotTrack());
            mDNT.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
                @Override
                public void onItemClick(boolean checkedState) {
                    settings.putBooleanSetting("doNotTrack", checkedState);
                }
            });

            mExternalApp.setCheckedState(!settings.isExternalApp());
            mExternalApp.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
                @Override
                public void onItemClick(boolean checkedState) {
                    settings.putBooleanSetting("externalapp", !checkedState);
                }
            });

            mDisablePopWindow.setCheckedState(!settings.isNewWindows());
            mDisablePopWindow.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
                @Override
                public void onItemClick(boolean checkedState) {
                    settings.putBooleanSetting("newwindows", !checkedState);
                }
            });
        }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading again here picks up values changed while the fragment was away. Each call also
        // replaces the three click listeners rather than adding more.
        bindSettings();
    }

    @Override
    public void onEvent(EventInfo eventInfo) {
        super.onEvent(eventInfo);
    }
}
