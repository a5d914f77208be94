/*
 * Looks up the rename screen's title bar, type label, name editor and name title by id and stores
 * them in the activity's fields. bind must run on the inflated layout before initView reads those
 * fields, and unbind sets all four back to null.
 */
package com.melrara.browser.activity.download;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melrara.browser.R;
import com.melrara.browser.view.TitleBarView;

public class DownloadModifyNameActivity$$ViewBinder<T extends DownloadModifyNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required and fails, naming the quoted field, if the layout lacks the id.
    // castView then converts the view to the field's type.
    view = finder.findRequiredView(source, R.id.tbv_setting, "field 'tbv_setting'");
    target.tbv_setting = finder.castView(view, R.id.tbv_setting, "field 'tbv_setting'");
    view = finder.findRequiredView(source, R.id.type, "field 'mType'");
    target.mType = finder.castView(view, R.id.type, "field 'mType'");
    view = finder.findRequiredView(source, R.id.modify_name, "field 'mEtName'");
    target.mEtName = finder.castView(view, R.id.modify_name, "field 'mEtName'");
    view = finder.findRequiredView(source, R.id.name_title, "field 'mNameTitle'");
    target.mNameTitle = finder.castView(view, R.id.name_title, "field 'mNameTitle'");
  }

  @Override
  public void unbind(T target) {
    target.tbv_setting = null;
    target.mType = null;
    target.mEtName = null;
    target.mNameTitle = null;
  }
}
