/*
 * Binds the seven setting rows of MainSettingFragment to views in its layout, and clears them
 * again, following the Butter Knife ViewBinder contract.
 */
package com.melrara.browser.activity.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.melrara.browser.R;

public class MainSettingFragment$$ViewBinder<T extends MainSettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each row is found by its id with findRequiredView, which fails with the quoted field name if
    // the id is missing from the source, then cast to the field's type. The feedback, about and
    // adblock rows use ids that differ from their field names.
    target.comm_setting = finder.castView(finder.<View>findRequiredView(source, R.id.common_setting, "field 'comm_setting'"), R.id.common_setting, "field 'comm_setting'");
    target.privacy_setting = finder.castView(finder.<View>findRequiredView(source, R.id.privacy_setting, "field 'privacy_setting'"), R.id.privacy_setting, "field 'privacy_setting'");
    target.download_setting = finder.castView(finder.<View>findRequiredView(source, R.id.download_setting, "field 'download_setting'"), R.id.download_setting, "field 'download_setting'");
    target.feedback_setting = finder.castView(finder.<View>findRequiredView(source, R.id.feedback, "field 'feedback_setting'"), R.id.feedback, "field 'feedback_setting'");
    target.about_setting = finder.castView(finder.<View>findRequiredView(source, R.id.about, "field 'about_setting'"), R.id.about, "field 'about_setting'");
    target.adblock_setting = finder.castView(finder.<View>findRequiredView(source, R.id.adblock, "field 'adblock_setting'"), R.id.adblock, "field 'adblock_setting'");
    target.clear_setting = finder.castView(finder.<View>findRequiredView(source, R.id.clear_setting, "field 'clear_setting'"), R.id.clear_setting, "field 'clear_setting'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every field releases the views, so any use of a row after unbind meets null.
    target.comm_setting = null;
    target.privacy_setting = null;
    target.download_setting = null;
    target.feedback_setting = null;
    target.about_setting = null;
    target.adblock_setting = null;
    target.clear_setting = null;
  }
}
