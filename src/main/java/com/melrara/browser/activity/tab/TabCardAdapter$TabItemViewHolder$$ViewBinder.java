/*
 * Wires TabItemViewHolder's four view fields to children of the inflated item layout by id, and
 * clears them again on unbind. findRequiredView fails with a message naming the field if an id is
 * missing. The first three views are cast to their declared widget types, while the close control
 * is kept as a plain View.
 */
package com.melrara.browser.activity.tab;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melrara.browser.R;

public class TabCardAdapter$TabItemViewHolder$$ViewBinder<T extends TabCardAdapter.TabItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each field is a find followed by a cast; the string names the field in any error.
    view = (View) finder.findRequiredView(source, R.id.rlayout_tab_item, "field 'rlayout_tab_item'");
    target.rlayout_tab_item = (RelativeLayout) finder.castView(view, R.id.rlayout_tab_item, "field 'rlayout_tab_item'");
    view = (View) finder.findRequiredView(source, R.id.iv_tab_item, "field 'iv_tab_item'");
    target.iv_tab_item = (ImageView) finder.castView(view, R.id.iv_tab_item, "field 'iv_tab_item'");
    view = (View) finder.findRequiredView(source, R.id.tv_tab_title, "field 'tv_tab_title'");
    target.tv_tab_title = (TextView) finder.castView(view, R.id.tv_tab_title, "field 'tv_tab_title'");
    view = (View) finder.findRequiredView(source, R.id.fl_tab_close, "field 'fl_tab_close'");
    target.fl_tab_close = view;
  }

  @Override public void unbind(T target) {
    // Every bound field is nulled, so the holder no longer references the item's views.
    target.rlayout_tab_item = null;
    target.iv_tab_item = null;
    target.tv_tab_title = null;
    target.fl_tab_close = null;
  }
}
