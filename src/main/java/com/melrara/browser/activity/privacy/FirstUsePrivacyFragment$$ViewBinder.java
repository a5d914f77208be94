/*
 * Binds FirstUsePrivacyFragment's title bar and fake status bar fields from the inflated view, and
 * routes taps on the start button to the fragment's onClick through a debouncing listener; unbind
 * clears the two fields again.
 */
package com.melrara.browser.activity.privacy;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;
import com.melrara.browser.view.TitleBarView;

public class FirstUsePrivacyFragment$$ViewBinder<T extends FirstUsePrivacyFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tbv_setting, "field 'tbv_setting'");
    target.tbv_setting = finder.castView(view, R.id.tbv_setting, "field 'tbv_setting'");
    view = finder.findRequiredView(source, R.id.fake_status_bar, "field 'fake_status_bar'");
    target.fake_status_bar = view;
    // The description names only the method, because this view is not kept in a field; ButterKnife
    // uses it in the failure message if the id is missing.
    view = finder.findRequiredView(source, R.id.btn_privacy_start, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the click listener set in bind stays on the button.
    target.tbv_setting = null;
    target.fake_status_bar = null;
  }
}
