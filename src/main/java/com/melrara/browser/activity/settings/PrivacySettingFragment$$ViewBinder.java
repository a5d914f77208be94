/*
 * Binds the three switch rows of PrivacySettingFragment (do-not-track, external apps, pop-up
 * blocking) by id on bind, and nulls them on unbind.
 */
package com.melrara.browser.activity.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.melrara.browser.R;

public class PrivacySettingFragment$$ViewBinder<T extends PrivacySettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the quoted field name if an id is absent, so the layout must
    // contain all three.
    target.mDNT = finder.castView(finder.<View>findRequiredView(source, R.id.dnt_setting, "field 'mDNT'"), R.id.dnt_setting, "field 'mDNT'");
    target.mExternalApp = finder.castView(finder.<View>findRequiredView(source, R.id.external_app, "field 'mExternalApp'"), R.id.external_app, "field 'mExternalApp'");
    target.mDisablePopWindow = finder.castView(finder.<View>findRequiredView(source, R.id.disable_popwin, "field 'mDisablePopWindow'"), R.id.disable_popwin, "field 'mDisablePopWindow'");
  }

  @Override
  public void unbind(T target) {
    target.mDNT = null;
    target.mExternalApp = null;
    target.mDisablePopWindow = null;
  }
}
