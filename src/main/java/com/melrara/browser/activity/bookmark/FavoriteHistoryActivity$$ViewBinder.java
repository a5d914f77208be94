/*
 * Connects FavoriteHistoryActivity to its layout. bind looks each id up in source, stores five
 * view fields on the target and attaches click listeners to four ids. All four listeners forward
 * to the single target.onClick, which branches on the view id. unbind clears only the fields and
 * leaves the listeners attached to the views.
 */
package com.melrara.browser.activity.bookmark;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;
import com.melrara.browser.view.PagerSlidingTabStrip;

public class FavoriteHistoryActivity$$ViewBinder<T extends FavoriteHistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so every id looked
    // up here must exist in the bound layout.
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.pager_sliding_tab, "field 'mCustomHorizontalScrollView'");
    target.mCustomHorizontalScrollView = finder.castView(view, R.id.pager_sliding_tab, "field 'mCustomHorizontalScrollView'");
    view = finder.findRequiredView(source, R.id.afh_bottom, "field 'mBottomParent'");
    target.mBottomParent = finder.castView(view, R.id.afh_bottom, "field 'mBottomParent'");
    view = finder.findRequiredView(source, R.id.favorite_bottom, "field 'mFavoriteBottom'");
    target.mFavoriteBottom = finder.castView(view, R.id.favorite_bottom, "field 'mFavoriteBottom'");
    // The history delete button is both stored as a field and given a click listener, so its
    // lookup description names both.
    view = finder.findRequiredView(source, R.id.afh_history_delete, "field 'mDeleteHistory' and method 'onClick'");
    target.mDeleteHistory = finder.castView(view, R.id.afh_history_delete, "field 'mDeleteHistory'");
    // DebouncingOnClickListener ignores a click that follows too closely on a previous one, which
    // guards onClick against rapid double taps.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public final void doClick(
          View v) {
          target.onClick(v);
        }
      });
    // These three ids have no field; their views are reached only through their listeners.
    view = finder.findRequiredView(source, R.id.favorite_bottom_delete, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public final void doClick(
          View v) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.favorite_bottom_done, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public final void doClick(
          View v) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.afh_back_img, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public final void doClick(
          View v) {
          target.onClick(v);
        }
      });
  }

  /**
   * Nulls the stored fields so the target keeps no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mCustomHorizontalScrollView = null;
    target.mBottomParent = null;
    target.mFavoriteBottom = null;
    target.mDeleteHistory = null;
  }
}
