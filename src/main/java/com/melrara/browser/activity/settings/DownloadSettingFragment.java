/*
 * Builds the download settings screen from fragment_download_setting. The folder row only shows
 * the stored path, while each of the three switch rows starts from its stored flag and writes
 * every new state straight back to AppSettings, so there is no separate save step and leaving the
 * screen loses nothing.
 */
package com.melrara.browser.activity.settings;

import android.view.View;

import com.melrara.browser.R;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.settings.AppSettings;

/**
 * 下载设置: the download folder, Wi-Fi only, install when done and resume at start, kept in the
 * download preferences that DownloadManager and the page's download confirmation read.
 */
public class DownloadSettingFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_download_setting;
    }

    /**
     * Each switch is given its stored state with setCheckedState before its listener is attached.
     * The path row gets no listener, so the path can be seen here but not changed.
     */
    @Override
    public void initView(View rootView) {
        ((LSettingItemList) rootView.findViewById(R.id.download_path)).setRightText(AppSettings.getDownloadPath());

        LSettingItemSwitch wifiOnly = (LSettingItemSwitch) rootView.findViewById(R.id.download_wifi_only);
        wifiOnly.setCheckedState(AppSettings.isWifiRequired());
        // The listener receives the toggle's new state and stores it unchanged. Each row has its
        // own anonymous listener, which ties that switch to one setting only.
        wifiOnly.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checkedState) {
                AppSettings.setWifiRequired(checkedState);
            }
        });

        LSettingItemSwitch autoInstall = (LSettingItemSwitch) rootView.findViewById(R.id.download_auto_install);
        autoInstall.setCheckedState(AppSettings.isAutoInstallOnComplete());
        autoInstall.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checkedState) {
                AppSettings.setAutoInstallOnComplete(checkedState);
            }
        });

        LSettingItemSwitch resumeAtStart = (LSettingItemSwitch) rootView.findViewById(R.id.download_resume_at_start);
        resumeAtStart.setCheckedState(AppSettings.isAutoDownloadOnStart());
        resumeAtStart.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checkedState) {
                AppSettings.setAutoDownloadOnStart(checkedState);
            }
        });
    }
}
