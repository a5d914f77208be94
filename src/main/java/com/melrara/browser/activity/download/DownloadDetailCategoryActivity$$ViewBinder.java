/*
 * Finds the required title bar view by id and stores it in the activity's mTitleBarView; unbind
 * sets it back to null.
 */
package com.melrara.browser.activity.download;

import android.view.View;

import butterknife.ButterKnife;

import com.melrara.browser.R;

public class DownloadDetailCategoryActivity$$ViewBinder<T extends DownloadDetailCategoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tbv_detail_category_title, "field 'mTitleBarView'");
    target.mTitleBarView = finder.castView(view, R.id.tbv_detail_category_title, "field 'mTitleBarView'");
  }

  @Override public void unbind(T target) {
    target.mTitleBarView = null;
  }
}
