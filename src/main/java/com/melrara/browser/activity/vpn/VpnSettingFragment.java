/*
 * Settings screen with two VPN switches, each backed by a boolean in AppSettings. initView first
 * loads each switch's checked state from AppSettings, then registers a click listener that writes
 * the new state back under a fixed key. The status bar spacer is tinted with the VPN background
 * colour, and onActivityCreated adjusts the display height once the activity exists.
 */
package com.melrara.browser.activity.vpn;

import android.os.Bundle;
import android.view.View;

import butterknife.Bind;

import com.melrara.api.utils.ColorUtils;
import com.melrara.api.utils.DisplayUtils;
import com.melrara.browser.R;
import com.melrara.browser.activity.settings.LSettingItem;
import com.melrara.browser.activity.settings.LSettingItemSwitch;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.settings.AppSettings;

public class VpnSettingFragment extends BaseFragment {

    @Bind(R.id.fake_status_bar)
    View fake_status_bar;

    @Bind(R.id.lsw_start_app_auto)
    LSettingItemSwitch lsw_start_app_auto;

    @Bind(R.id.lsw_auto_open_vpn)
    LSettingItemSwitch lsw_auto_open_vpn;

    public static VpnSettingFragment newInstance() {
        return new VpnSettingFragment();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_vpn_setting;
    }

    @Override
    public final void initView(View rootView) {
        applyStatusBarColor(fake_status_bar, ColorUtils.getColor(R.color.vpn_connect_bg));

        // The checked state is set before the listeners are registered, so loading it here writes
        // nothing back.
        lsw_auto_open_vpn.setCheckedState(AppSettings.getInstance().isLimitPageAutoVpn());
        lsw_start_app_auto.setCheckedState(AppSettings.getInstance().isStartAppOpenVpn());

        lsw_auto_open_vpn.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean isChecked) {
                // This literal key must name the same value that isLimitPageAutoVpn reads, or the
                // switch will not show what it saved; the same holds for the key below and
                // isStartAppOpenVpn.
                AppSettings.getInstance().putBooleanSetting("key_limit_page_auto_vpn", isChecked);
            }
        });

        lsw_start_app_auto.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean isChecked) {
                AppSettings.getInstance().putBooleanSetting("key_start_app_open_vpn", isChecked);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayUtils.adaptHeight(getActivity(), getActivity().getApplication());
    }

}
