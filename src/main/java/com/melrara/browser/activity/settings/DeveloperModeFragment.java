/*
 * Presents developer toggles that write straight into the shared settings object: inspect, leak
 * checking, load time, forced VPN and a log flag. It also has a row that copies the getDhid()
 * value and a button that switches developer mode off. All wiring happens once in initView; the
 * lifecycle overrides only defer to the base class.
 */
package com.melrara.browser.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.melrara.api.utils.ClipboardUtils;
import com.melrara.browser.BrowserApp;
import com.melrara.browser.R;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.bean.EventInfo;
import com.melrara.framework.util.ToastUtils;

public class DeveloperModeFragment extends BaseFragment {

    @Bind(R.id.dev_inspect)
    LSettingItemSwitch mDevInspect;
    @Bind(R.id.dev_leak)
    LSettingItemSwitch mDevLeak;
    @Bind(R.id.dev_load)
    LSettingItemSwitch mDevLoadTime;
    @Bind(R.id.dev_vpn)
    LSettingItemSwitch dev_vpn;
    @Bind(R.id.dev_dhid)
    LSettingItemSwitch mDevCopyDhid;
    @Bind(R.id.dev_log)
    LSettingItemSwitch dev_log;
    @Bind(R.id.exit_devmode)
    TextView mDisableBtn;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_developer_mode;
    }

    @Override
    public final void initView(View rootView) {
        // Each switch starts from its stored value, and every change is written back through
        // settings at once.
        mDevInspect.setCheckedState(settings.isInspect());
        mDevInspect.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean value) {
                settings.setInspect(value);
            }
        });
        mDevLeak.setCheckedState(settings.isLeakCanary());
        mDevLeak.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean value) {
                settings.setLeakCanary(value);
            }
        });
        mDevLoadTime.setCheckedState(settings.isLoadTime());
        mDevLoadTime.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean value) {
                settings.setLoadTime(value);
            }
        });
        mDisableBtn.setClickable(true);
        mDisableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One click turns the three debug flags, force_vpn and developer mode itself off
                // together.
                settings.setInspect(false);
                settings.setLeakCanary(false);
                settings.setLoadTime(false);
                settings.setDevMode(false);
                settings.putBooleanSetting("force_vpn", false);
            }
        });
        dev_vpn.setCheckedState(settings.isForceVpn());
        dev_vpn.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean value) {
                settings.putBooleanSetting("force_vpn", value);
            }
        });
        // This switch row acts as a button. It always starts unchecked and shows the current
        // getDhid() result as its summary. Each click copies that value to the clipboard and shows
        // a toast, whatever the switch value is.
        mDevCopyDhid.setCheckedState(false);
        mDevCopyDhid.setSummaryText(BrowserApp.getCoreHelper().getDhid());
        mDevCopyDhid.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean value) {
                ClipboardUtils.copyText(BrowserApp.getCoreHelper().getDhid());
                ToastUtils.showToast(getContext(), "DHID复制成功");
            }
        });
        // Unlike the other rows, this one reads show_dev_log directly from settings.prefs,
        // defaulting to false, and writes it back under the same key.
        dev_log.setCheckedState(settings.prefs.getBoolean("show_dev_log", false));
        dev_log.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean value) {
                settings.putBooleanSetting("show_dev_log", value);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onEvent(EventInfo event) {
        super.onEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
