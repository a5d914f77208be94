/*
 * Looks up each of InputPasswordFragment's six bound views by id and stores it in its field,
 * casting where the field type is narrower than View. It also attaches a debouncing click listener
 * to the forget-password text that calls the fragment's onClick. Every lookup is required, so a
 * layout missing any of these ids makes bind fail. unbind sets all six fields back to null.
 */
package com.melrara.browser.activity.privacy;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;
import com.melrara.browser.view.PassCodeView;
import com.melrara.browser.view.TitleBarView;

public class InputPasswordFragment$$ViewBinder<T extends InputPasswordFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fake_status_bar, "field 'fake_status_bar'");
    target.fake_status_bar = view;
    view = finder.findRequiredView(source, R.id.tbv_security, "field 'tbv_security'");
    target.tbv_security = finder.castView(view, R.id.tbv_security, "field 'tbv_security'");
    view = finder.findRequiredView(source, R.id.tv_input_password_tips, "field 'tv_input_password_tips'");
    target.tv_input_password_tips = finder.castView(view, R.id.tv_input_password_tips, "field 'tv_input_password_tips'");
    view = finder.findRequiredView(source, R.id.tv_input_password_dec, "field 'tv_input_password_dec'");
    target.tv_input_password_dec = finder.castView(view, R.id.tv_input_password_dec, "field 'tv_input_password_dec'");
    view = finder.findRequiredView(source, R.id.pcv_password, "field 'pcv_password'");
    target.pcv_password = finder.castView(view, R.id.pcv_password, "field 'pcv_password'");
    // This view is both a field and a click source, so one lookup feeds both the cast and the
    // listener.
    view = finder.findRequiredView(source, R.id.tv_forget_password, "field 'tv_forget_password' and method 'onClick'");
    target.tv_forget_password = finder.castView(view, R.id.tv_forget_password, "field 'tv_forget_password'");
    // The debouncing listener drops repeat taps that arrive before it re-enables itself, so a
    // rapid double tap forwards forget-password once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.fake_status_bar = null;
    target.tbv_security = null;
    target.tv_input_password_tips = null;
    target.tv_input_password_dec = null;
    target.pcv_password = null;
    target.tv_forget_password = null;
  }
}
