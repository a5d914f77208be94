/*
 * Binds the one ListView of AddedRecommendFragment's layout by id into mListView, failing on a
 * missing view; unbind sets it back to null.
 */
package com.melrara.browser.activity.recommend;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.melrara.browser.R;

public class AddedRecommendFragment$$ViewBinder<T extends AddedRecommendFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.existed_list, "field 'mListView'");
    target.mListView = (ListView) finder.castView(view, R.id.existed_list, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
