/*
 * Finds each view the dialog needs in its inflated layout, stores seven of them in the dialog's
 * fields, and routes clicks on three views to the dialog's onClick. bind runs once against the
 * source view, and unbind clears the same seven fields so the dialog holds no views after
 * teardown. Every lookup is required, so a layout without one of these ids fails at bind time
 * instead of leaving a field null.
 */
package com.melrara.browser.view.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;

public class MenuPopupDialog$$ViewBinder<T extends com.melrara.browser.view.dialog.MenuPopupDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text only names the field in the error raised when the id is missing from the
    // layout.
    view = finder.findRequiredView(source, R.id.agv_menu, "field 'agv_menu'");
    target.agv_menu = finder.castView(view, R.id.agv_menu, "field 'agv_menu'");
    view = finder.findRequiredView(source, R.id.tv_vpn_start, "field 'tv_vpn_start'");
    target.tv_vpn_start = finder.castView(view, R.id.tv_vpn_start, "field 'tv_vpn_start'");
    // ll_vpn_container is both stored and made clickable, so one lookup serves the field and the
    // listener.
    view = finder.findRequiredView(source, R.id.ll_vpn_container, "field 'll_vpn_container' and method 'onClick'");
    target.ll_vpn_container = finder.castView(view, R.id.ll_vpn_container, "field 'll_vpn_container'");
    // The debouncing listener ignores a rapid second tap, so one double tap does not start two
    // services or screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_fast_vpn_title, "field 'tv_fast_vpn_title'");
    target.tv_fast_vpn_title = finder.castView(view, R.id.tv_fast_vpn_title, "field 'tv_fast_vpn_title'");
    view = finder.findRequiredView(source, R.id.tv_fast_vpn_dec, "field 'tv_fast_vpn_dec'");
    target.tv_fast_vpn_dec = finder.castView(view, R.id.tv_fast_vpn_dec, "field 'tv_fast_vpn_dec'");
    view = finder.findRequiredView(source, R.id.pb_vpn_loading, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.pb_vpn_loading, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.iv_vpn_new_icon, "field 'iv_vpn_new_icon'");
    target.iv_vpn_new_icon = finder.castView(view, R.id.iv_vpn_new_icon, "field 'iv_vpn_new_icon'");
    // The root and ll_vpn_start only get listeners, not fields, so unbind has nothing to clear for
    // them.
    view = finder.findRequiredView(source, R.id.layout_menu_popup_root, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_vpn_start, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are nulled; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.agv_menu = null;
    target.tv_vpn_start = null;
    target.ll_vpn_container = null;
    target.tv_fast_vpn_title = null;
    target.tv_fast_vpn_dec = null;
    target.progressBar = null;
    target.iv_vpn_new_icon = null;
  }
}
