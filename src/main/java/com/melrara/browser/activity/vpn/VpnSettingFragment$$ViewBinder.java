/*
 * Binds the status bar spacer and the two setting switches of the VpnSettingFragment layout to its
 * fields by resource id, then nulls all three on unbind. Because findRequiredView is used, a
 * missing view in the layout makes binding fail instead of leaving the field null.
 */
package com.melrara.browser.activity.vpn;

import android.view.View;

import butterknife.ButterKnife;

import com.melrara.browser.R;

public class VpnSettingFragment$$ViewBinder<T extends VpnSettingFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fake_status_bar, "field 'fake_status_bar'");
    target.fake_status_bar = view;
    view = finder.findRequiredView(source, R.id.lsw_auto_open_vpn, "field 'lsw_auto_open_vpn'");
    target.lsw_auto_open_vpn = finder.castView(view, R.id.lsw_auto_open_vpn, "field 'lsw_auto_open_vpn'"
    );
    view = finder.findRequiredView(source, R.id.lsw_start_app_auto, "field 'lsw_start_app_auto'");
    target.lsw_start_app_auto = finder.castView(view, R.id.lsw_start_app_auto, "field 'lsw_start_app_auto'"
    );
  }

  @Override
  public void unbind(T target) {
    target.fake_status_bar = null;
    target.lsw_auto_open_vpn = null;
    target.lsw_start_app_auto = null;
  }
}
