/*
 * Binds the three views of the VpnServerFragment layout to its fields by resource id, and clears
 * them again on unbind so the fragment holds no views after teardown.
 */
package com.melrara.browser.activity.vpn;

import android.view.View;

import butterknife.ButterKnife;

import com.melrara.browser.R;

public class VpnServerFragment$$ViewBinder<T extends VpnServerFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fake_status_bar, "field 'fake_status_bar'");
    // fake_status_bar is declared as a plain View, so it needs no castView; the other two fields
    // are cast to their declared widget types.
    target.fake_status_bar = view;
    view = finder.findRequiredView(source, R.id.tbv_vpn_server, "field 'tbv_vpn_server'");
    target.tbv_vpn_server = finder.castView(view, R.id.tbv_vpn_server, "field 'tbv_vpn_server'");
    view = finder.findRequiredView(source, R.id.rv_vpn_server, "field 'rv_vpn_server'");
    target.rv_vpn_server = finder.castView(view, R.id.rv_vpn_server, "field 'rv_vpn_server'");
  }

  @Override
  public void unbind(T target) {
    target.fake_status_bar = null;
    target.tbv_vpn_server = null;
    target.rv_vpn_server = null;
  }
}
