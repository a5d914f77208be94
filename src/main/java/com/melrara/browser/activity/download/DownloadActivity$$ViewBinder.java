/*
 * Binds the download screen's views into a DownloadActivity. Each view is looked up by id and cast
 * into its field, and the back and delete images also get click listeners that forward to the
 * activity's onClick. unbind clears the same four fields so the activity no longer holds those
 * views.
 */
package com.melrara.browser.activity.download;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;

public class DownloadActivity$$ViewBinder<T extends DownloadActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the layout has no view with this id, so
    // all four views must exist in the layout.
    view = finder.findRequiredView(source, R.id.download_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.download_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.download_pager_sliding_tab, "field 'mCustomHorizontalScrollView'");
    target.mCustomHorizontalScrollView = finder.castView(view, R.id.download_pager_sliding_tab, "field 'mCustomHorizontalScrollView'");
    view = finder.findRequiredView(source, R.id.download_back_img, "field 'mBackImage' and method 'onClick'");
    target.mBackImage = finder.castView(view, R.id.download_back_img, "field 'mBackImage'");
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_delete, "field 'mDeleteImage' and method 'onClick'");
    target.mDeleteImage = finder.castView(view, R.id.iv_delete, "field 'mDeleteImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mCustomHorizontalScrollView = null;
    target.mBackImage = null;
    target.mDeleteImage = null;
  }
}
