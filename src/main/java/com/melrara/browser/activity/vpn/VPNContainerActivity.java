/*
 * Hosts the VPN screens in one container view. initView shows a new connect fragment wired to
 * connectListener, and that listener's two callbacks each build a fresh settings or server
 * fragment and switch the container to it, tagged with the fragment's simple class name. The
 * selectedServer field is shared state that the connect fragment reads whenever it builds its
 * view.
 */
package com.melrara.browser.activity.vpn;

import android.os.Bundle;

import co.mellevel.lib.model.ServerArea;

import com.melrara.api.utils.DisplayUtils;
import com.melrara.browser.R;
import com.melrara.browser.base.BaseActivity;
import com.melrara.browser.base.BaseFragment;

public class VPNContainerActivity extends BaseActivity {

    VpnConnectFragment connectFragment;
    VpnServerFragment serverFragment;
    VpnSettingFragment settingFragment;
    /**
     * Starts null. The connect fragment compares its own copy with this field to decide whether to
     * restart the VPN service, and its switch handler sets this field back to null when it stops
     * the service.
     */
    ServerArea selectedServer = null;

    VpnConnectFragment.VpnConnectListener connectListener = new VpnConnectFragment.VpnConnectListener() {
        @Override
        public void openSettingPage() {
            settingFragment = VpnSettingFragment.newInstance();
            switchFragment(R.id.fragment_container, settingFragment, VpnSettingFragment.class.getSimpleName());
        }

        @Override
        public void openServerPage() {
            serverFragment = VpnServerFragment.newInstance();
            switchFragment(R.id.fragment_container, serverFragment, VpnServerFragment.class.getSimpleName());
        }
    };

    @Override
    public final int getLayoutId() {
        return R.layout.activity_vpn_container;
    }

    @Override
    public final boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    public final void initView() {
        connectFragment = VpnConnectFragment.newInstance();
        connectFragment.listener = connectListener;
        switchFragment(R.id.fragment_container, connectFragment, VpnConnectFragment.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.adaptHeight(this, getApplication());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        connectFragment = null;
        connectFragment = null;
        super.onDestroy();
        DisplayUtils.adaptWidth(this, getApplication());
    }
}
