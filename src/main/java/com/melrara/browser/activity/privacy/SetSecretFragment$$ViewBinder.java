/*
 * Binds the secret-question layout's views into a SetSecretFragment's fields and sends four views'
 * clicks to its onClick. bind looks up each id in source through the ButterKnife Finder, casts the
 * view to the field's type and stores it on target. The skip text, submit button, birthday row and
 * forget button each get a listener that calls target.onClick with the clicked view, so onClick
 * tells them apart by view id. unbind nulls the same twelve fields; the listeners set in bind stay
 * on the views.
 */
package com.melrara.browser.activity.privacy;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;
import com.melrara.browser.view.TitleBarView;

public class SetSecretFragment$$ViewBinder<T extends SetSecretFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws instead of returning null when an id is absent from source, so every
    // binding below requires the layout to contain all these ids; the quoted text is only the
    // description used in that error.
    View view;
    view = finder.findRequiredView(source, R.id.fake_status_bar, "field 'fake_status_bar'");
    // This field is typed as plain View, so it needs no cast.
    target.fake_status_bar = view;
    view = finder.findRequiredView(source, R.id.tbv_security, "field 'tbv_security'");
    target.tbv_security = finder.<TitleBarView>castView(view, R.id.tbv_security, "field 'tbv_security'");
    view = finder.findRequiredView(source, R.id.tv_set_secret_dec, "field 'tv_set_secret_dec'");
    target.tv_set_secret_dec = finder.<TextView>castView(view, R.id.tv_set_secret_dec, "field 'tv_set_secret_dec'");
    view = finder.findRequiredView(source, R.id.et_lucky_num, "field 'et_lucky_num'");
    target.et_lucky_num = finder.<EditText>castView(view, R.id.et_lucky_num, "field 'et_lucky_num'");
    view = finder.findRequiredView(source, R.id.tv_lucky_num_error, "field 'tv_lucky_num_error'");
    target.tv_lucky_num_error = finder.<TextView>castView(view, R.id.tv_lucky_num_error, "field 'tv_lucky_num_error'");
    view = finder.findRequiredView(source, R.id.et_birth_city, "field 'et_birth_city'");
    target.et_birth_city = finder.<EditText>castView(view, R.id.et_birth_city, "field 'et_birth_city'");
    view = finder.findRequiredView(source, R.id.tv_birth_city_error, "field 'tv_birth_city_error'");
    target.tv_birth_city_error = finder.<TextView>castView(view, R.id.tv_birth_city_error, "field 'tv_birth_city_error'");
    view = finder.findRequiredView(source, R.id.tv_birth_day, "field 'tv_birth_day'");
    target.tv_birth_day = finder.<TextView>castView(view, R.id.tv_birth_day, "field 'tv_birth_day'");
    // The description names both the field and the method because this view gets a field and a
    // click listener.
    view = finder.findRequiredView(source, R.id.tv_security_skip, "field 'tv_security_skip' and method 'onClick'");
    target.tv_security_skip = finder.<TextView>castView(view, R.id.tv_security_skip, "field 'tv_security_skip'");
    // ButterKnife's debouncing listener lets one click through and ignores further clicks until it
    // re-enables itself on the next main-thread pass, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The layout id is ll_forget_secret, but the target field and its description use the name
    // ll_forget_password.
    view = finder.findRequiredView(source, R.id.ll_forget_secret, "field 'll_forget_password'");
    target.ll_forget_password = finder.<LinearLayout>castView(view, R.id.ll_forget_secret, "field 'll_forget_password'");
    view = finder.findRequiredView(source, R.id.sv_set_secret, "field 'sv_set_secret'");
    target.sv_set_secret = finder.<ScrollView>castView(view, R.id.sv_set_secret, "field 'sv_set_secret'");
    view = finder.findRequiredView(source, R.id.btn_secret_submit, "field 'btn_secret_submit' and method 'onClick'");
    target.btn_secret_submit = finder.<Button>castView(view, R.id.btn_secret_submit, "field 'btn_secret_submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The birthday row and the forget button get only a listener and no field, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.layout_birth_day, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_forget_secret, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Clears exactly the twelve fields assigned in bind.
   */
  @Override
  public void unbind(T target) {
    target.fake_status_bar = null;
    target.tbv_security = null;
    target.tv_set_secret_dec = null;
    target.et_lucky_num = null;
    target.tv_lucky_num_error = null;
    target.et_birth_city = null;
    target.tv_birth_city_error = null;
    target.tv_birth_day = null;
    target.tv_security_skip = null;
    target.ll_forget_password = null;
    target.sv_set_secret = null;
    target.btn_secret_submit = null;
  }
}
