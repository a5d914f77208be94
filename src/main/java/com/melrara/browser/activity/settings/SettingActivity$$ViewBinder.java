/*
 * Binds the title bar of SettingActivity by id, failing with the quoted field name if it is
 * missing, and nulls it on unbind.
 */
package com.melrara.browser.activity.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.melrara.browser.R;
import com.melrara.browser.view.TitleBarView;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.tbv_setting = finder.castView(finder.<View>findRequiredView(source, R.id.tbv_setting, "field 'tbv_setting'"), R.id.tbv_setting, "field 'tbv_setting'");
  }

  @Override
  public void unbind(T target) {
    target.tbv_setting = null;
  }
}
