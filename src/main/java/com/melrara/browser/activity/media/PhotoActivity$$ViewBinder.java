/*
 * Binds PhotoActivity's three view fields through ButterKnife: bind finds each required view by id
 * in the source, casts it and assigns it to the target, and unbind sets the same fields back to
 * null. The quoted field names only label the views in ButterKnife's messages.
 */
package com.melrara.browser.activity.media;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import uk.co.senab.photoview.PhotoView;
import com.melrara.browser.R;
import com.melrara.browser.view.TitleBarView;

/**
 * Fields are assigned directly, so the bound fields in PhotoActivity must stay non-private and in
 * this package.
 */
public class PhotoActivity$$ViewBinder<T extends PhotoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photo, "field 'mPhoto'");
    target.mPhoto = finder.castView(view, R.id.photo, "field 'mPhoto'");
    view = finder.findRequiredView(source, R.id.tbv_setting, "field 'mTitleBarView'");
    target.mTitleBarView = finder.castView(view, R.id.tbv_setting, "field 'mTitleBarView'");
    view = finder.findRequiredView(source, R.id.photo_show_loading, "field 'mLoadingTextView'");
    target.mLoadingTextView = finder.castView(view, R.id.photo_show_loading, "field 'mLoadingTextView'");
  }

  @Override public void unbind(T target) {
    target.mPhoto = null;
    target.mTitleBarView = null;
    target.mLoadingTextView = null;
  }
}
