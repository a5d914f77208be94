/*
 * Wires an add-card row's holder to its layout. bind looks up the text and image views by id in
 * the source view and casts each to its field's type. unbind sets both fields back to null.
 */
package com.melrara.browser.view;

import android.view.View;

import butterknife.ButterKnife;

import com.melrara.browser.R;

public class RecommendView$RecommendAddCardViewHolder$$ViewBinder<T extends RecommendView.RecommendAddCardViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent. The quoted text
    // names the field in that failure.
    view = finder.findRequiredView(source, R.id.tv_recommend_item, "field 'tv_recommend_item'");
    target.tv_recommend_item = finder.castView(view, R.id.tv_recommend_item, "field 'tv_recommend_item'");
    view = finder.findRequiredView(source, R.id.iv_recommend_item, "field 'iv_recommend_item'");
    target.iv_recommend_item = finder.castView(view, R.id.iv_recommend_item, "field 'iv_recommend_item'");
  }

  @Override
  public void unbind(T target) {
    target.tv_recommend_item = null;
    target.iv_recommend_item = null;
  }
}
