/*
 * Connects the views of a DownloadedCategoryPage layout to its fields. bind finds each required
 * view by id in the source and casts it to the field's type. unbind clears the same seven fields.
 * The string given with each id names the field in the error raised when that view is missing.
 */
package com.melrara.browser.activity.download;

import android.view.View;

import butterknife.ButterKnife;

import com.melrara.browser.R;

public class DownloadedCategoryPage$$ViewBinder<T extends DownloadedCategoryPage> implements ButterKnife.ViewBinder<T> {
  /**
   * Must run before the target reads any of these fields, because each lookup fails instead of
   * returning null when the id is absent.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.pageGridView = finder.castView((View) finder.findRequiredView(source, R.id.category_pagegridView, "field 'pageGridView'"), R.id.category_pagegridView, "field 'pageGridView'");
    target.mSdProgressBar = finder.castView((View) finder.findRequiredView(source, R.id.tv_sdcard_progress_bar, "field 'mSdProgressBar'"), R.id.tv_sdcard_progress_bar, "field 'mSdProgressBar'");
    target.mTvSdSize = finder.castView((View) finder.findRequiredView(source, R.id.tv_sdcard_size, "field 'mTvSdSize'"), R.id.tv_sdcard_size, "field 'mTvSdSize'");
    target.mBottomLine = (View) finder.findRequiredView(source, R.id.bottom_divider, "field 'mBottomLine'");
    target.mSdSizeContainer = (View) finder.findRequiredView(source, R.id.sdcard_size_container, "field 'mSdSizeContainer'");
    target.mDownloadedCount = finder.castView((View) finder.findRequiredView(source, R.id.downloaded_count, "field 'mDownloadedCount'"), R.id.downloaded_count, "field 'mDownloadedCount'");
    target.mDownloadedEmptyView = (View) finder.findRequiredView(source, R.id.downloaded_empty_container, "field 'mDownloadedEmptyView'");
  }

  /**
   * Clears every reference set in bind, so the target keeps no views after unbinding.
   */
  @Override
  public void unbind(T target) {
    target.pageGridView = null;
    target.mSdProgressBar = null;
    target.mTvSdSize = null;
    target.mBottomLine = null;
    target.mSdSizeContainer = null;
    target.mDownloadedCount = null;
    target.mDownloadedEmptyView = null;
  }
}
