/*
 * Wires TabListViewHolder's title TextView and close control to children of the row layout by id,
 * and nulls both on unbind. A missing id makes findRequiredView fail with a message naming the
 * field.
 */
package com.melrara.browser.activity.tab;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melrara.browser.R;

public class TabListAdapter$TabListViewHolder$$ViewBinder<T extends TabListAdapter.TabListViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_tab_item, "field 'tv_tab_item'");
    target.tv_tab_item = (TextView) finder.castView(view, R.id.tv_tab_item, "field 'tv_tab_item'");
    view = (View) finder.findRequiredView(source, R.id.tab_item_close, "field 'tab_item_close'");
    target.tab_item_close = view;
  }

  @Override public void unbind(T target) {
    target.tv_tab_item = null;
    target.tab_item_close = null;
  }
}
