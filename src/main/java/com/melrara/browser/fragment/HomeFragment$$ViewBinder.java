/*
 * Attaches HomeFragment's layout views to its fields and sends taps on four views to its single
 * onClick, looking each view up by id in source through ButterKnife's Finder. bind must run once
 * the layout exists and before any bound field is read; unbind then clears the seven view fields
 * so the fragment stops holding view references. Every click listener is ButterKnife's debouncing
 * listener, which drops rapid repeat taps.
 */
package com.melrara.browser.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field in that error message.
    view = finder.findRequiredView(source, R.id.iv_home_logo, "field 'iv_home_logo'");
    target.iv_home_logo = finder.castView(view, R.id.iv_home_logo, "field 'iv_home_logo'");
    view = finder.findRequiredView(source, R.id.tv_privacy_mode, "field 'tv_privacy_mode'");
    target.tv_privacy_mode = finder.castView(view, R.id.tv_privacy_mode, "field 'tv_privacy_mode'");
    view = finder.findRequiredView(source, R.id.iv_privacy_mode, "field 'iv_privacy_mode'");
    target.iv_privacy_mode = finder.castView(view, R.id.iv_privacy_mode, "field 'iv_privacy_mode'");
    view = finder.findRequiredView(source, R.id.iv_search_engine, "field 'iv_search_engine'");
    target.iv_search_engine = finder.castView(view, R.id.iv_search_engine, "field 'iv_search_engine'");
    // layout_search is both stored in a field and given a click handler, so its description
    // mentions both roles.
    view = finder.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onClick'");
    target.layout_search = finder.castView(view, R.id.layout_search, "field 'layout_search'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.recommend_view, "field 'recommend_view'");
    target.recommend_view = finder.castView(view, R.id.recommend_view, "field 'recommend_view'");
    view = finder.findRequiredView(source, R.id.ll_privacy_mode, "field 'll_privacy_mode' and method 'onClick'");
    target.ll_privacy_mode = finder.castView(view, R.id.ll_privacy_mode, "field 'll_privacy_mode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // iv_zbar_icon and fl_search_engine only get a click handler and no field, which is why unbind
    // does not touch them.
    view = finder.findRequiredView(source, R.id.iv_zbar_icon, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.fl_search_engine, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared here; the click listeners set in bind stay on the views.
    target.iv_home_logo = null;
    target.tv_privacy_mode = null;
    target.iv_privacy_mode = null;
    target.iv_search_engine = null;
    target.layout_search = null;
    target.recommend_view = null;
    target.ll_privacy_mode = null;
  }
}
