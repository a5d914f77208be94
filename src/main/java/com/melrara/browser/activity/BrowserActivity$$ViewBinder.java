/*
 * Binds BrowserActivity's one view field: bind looks up the required fragment_web_container view
 * in the source and casts it into the field, and unbind sets that field back to null.
 */
package com.melrara.browser.activity;

import android.view.View;

import com.melrara.browser.R;

public class BrowserActivity$$ViewBinder<T extends com.melrara.browser.activity.BrowserActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_web_container, "field 'fragment_web_container'");
    target.fragment_web_container = finder.castView(view, R.id.fragment_web_container, "field 'fragment_web_container'");
  }

  @Override public void unbind(T target) {
    target.fragment_web_container = null;
  }
}
