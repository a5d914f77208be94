/*
 * Binds the views of AddRecommendActivity's layout into its fields for ButterKnife, and clears
 * them again. bind looks up each id in source through the Finder and casts the view to the field's
 * type. The quoted field names only label error messages. unbind nulls the same five fields, so
 * any use of them after unbind sees null.
 */
package com.melrara.browser.activity.recommend;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.melrara.browser.R;
import com.melrara.browser.view.PagerSlidingTabStrip;
import com.melrara.browser.view.TitleBarView;

public class AddRecommendActivity$$ViewBinder<T extends AddRecommendActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, so every field set
    // here is non-null once bind returns.
    view = finder.findRequiredView(source, R.id.tbv_add_recommend, "field 'tbv_add_recommend'");
    target.tbv_add_recommend = (TitleBarView) finder.castView(view, R.id.tbv_add_recommend, "field 'tbv_add_recommend'");
    view = finder.findRequiredView(source, R.id.speeddial_edit_url, "field 'et_add_recommend_url'");
    target.et_add_recommend_url = (EditText) finder.castView(view, R.id.speeddial_edit_url, "field 'et_add_recommend_url'");
    view = finder.findRequiredView(source, R.id.speeddial_edit_name, "field 'et_add_recommend_name'");
    target.et_add_recommend_name = (EditText) finder.castView(view, R.id.speeddial_edit_name, "field 'et_add_recommend_name'");
    view = finder.findRequiredView(source, R.id.addspeeddial_pager_sliding_tab, "field 'mCustomHorizontalScrollView'");
    target.mCustomHorizontalScrollView = (PagerSlidingTabStrip) finder.castView(view, R.id.addspeeddial_pager_sliding_tab, "field 'mCustomHorizontalScrollView'");
    view = finder.findRequiredView(source, R.id.addfrom_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) finder.castView(view, R.id.addfrom_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.tbv_add_recommend = null;
    target.et_add_recommend_url = null;
    target.et_add_recommend_name = null;
    target.mCustomHorizontalScrollView = null;
    target.mViewPager = null;
  }
}
