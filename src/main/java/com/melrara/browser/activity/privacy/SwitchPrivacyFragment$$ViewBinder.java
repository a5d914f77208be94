/*
 * Binds the four views of the switch-animation layout into a SwitchPrivacyFragment: bind finds
 * each id in source, throwing if one is absent, casts it to the field's type and stores it, and
 * unbind nulls the same four fields. No click listeners are attached.
 */
package com.melrara.browser.activity.privacy;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melrara.browser.R;

public class SwitchPrivacyFragment$$ViewBinder<T extends SwitchPrivacyFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fake_status_bar, "field 'fake_status_bar'");
    // Stored as plain View, so no cast is needed.
    target.fake_status_bar = view;
    view = finder.findRequiredView(source, R.id.tv_privacy_swith_mode, "field 'tv_privacy_swith_mode'");
    target.tv_privacy_swith_mode = finder.<TextView>castView(view, R.id.tv_privacy_swith_mode, "field 'tv_privacy_swith_mode'");
    view = finder.findRequiredView(source, R.id.iv_privacy_loading, "field 'iv_privacy_loading'");
    target.iv_privacy_loading = finder.<ImageView>castView(view, R.id.iv_privacy_loading, "field 'iv_privacy_loading'");
    view = finder.findRequiredView(source, R.id.ll_switch_privacy_line, "field 'll_switch_privacy_line'");
    target.ll_switch_privacy_line = finder.<LinearLayout>castView(view, R.id.ll_switch_privacy_line, "field 'll_switch_privacy_line'");
  }

  /**
   * Clears exactly the four fields assigned in bind.
   */
  @Override
  public void unbind(T target) {
    target.fake_status_bar = null;
    target.tv_privacy_swith_mode = null;
    target.iv_privacy_loading = null;
    target.ll_switch_privacy_line = null;
  }
}
