/*
 * Binds the name label and signal icon of one server row to a VpnServerHolder, and nulls both
 * fields on unbind. The VpnServerHolder constructor calls this through ButterKnife.bind, so each
 * recycled row view is bound once to its own holder.
 */
package com.melrara.browser.activity.vpn;

import android.view.View;

import butterknife.ButterKnife;

import com.melrara.browser.R;

public class VpnServerFragment$VpnServerHolder$$ViewBinder<T extends VpnServerFragment.VpnServerHolder> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_server_item_name, "field 'tv_server_item_name'");
    target.tv_server_item_name = finder.castView(view, R.id.tv_server_item_name, "field 'tv_server_item_name'"
    );
    view = finder.findRequiredView(source, R.id.iv_server_item_signal, "field 'iv_server_item_signal'");
    target.iv_server_item_signal = finder.castView(view, R.id.iv_server_item_signal, "field 'iv_server_item_signal'"
    );
  }

  @Override
  public void unbind(T target) {
    target.tv_server_item_name = null;
    target.iv_server_item_signal = null;
  }
}
