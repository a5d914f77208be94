/*
 * Binds each view field of a BottomBarFragment to its view in the inflated layout, then clears
 * those fields again. bind looks up every id in source through the finder and stores the view on
 * the target. For the five rl_ containers it also attaches a click listener that calls the
 * target's single onClick. unbind sets the same ten fields back to null, so it belongs after bind,
 * and the target should not use these views once it has run.
 */
package com.melrara.browser.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;

public class BottomBarFragment$$ViewBinder<T extends BottomBarFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is what the finder reports when this id is absent from source; it
    // names both the field and the click method that depend on the view.
    view = finder.findRequiredView(source, R.id.rl_bottom_bar_back, "field 'rl_bottom_bar_back' and method 'onClick'");
    target.rl_bottom_bar_back = view;
    // Each container gets its own listener object, but every one of them calls the same
    // target.onClick, which tells them apart by the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // castView converts the found View to the field's declared type, ImageView here, and repeats
    // the id and description for its error message.
    target.iv_bottom_bar_back = finder.castView(finder.findRequiredView(source, R.id.iv_bottom_bar_back, "field 'iv_bottom_bar_back'"), R.id.iv_bottom_bar_back, "field 'iv_bottom_bar_back'");
    view = finder.findRequiredView(source, R.id.rl_bottom_bar_forward, "field 'rl_bottom_bar_forward' and method 'onClick'");
    target.rl_bottom_bar_forward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_bottom_bar_menu, "field 'rl_bottom_bar_menu' and method 'onClick'");
    target.rl_bottom_bar_menu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_bottom_bar_tab, "field 'rl_bottom_bar_tab' and method 'onClick'");
    target.rl_bottom_bar_tab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_bottom_bar_home, "field 'rl_bottom_bar_home' and method 'onClick'");
    target.rl_bottom_bar_home = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.iv_bottom_bar_home = finder.castView(finder.findRequiredView(source, R.id.iv_bottom_bar_home, "field 'iv_bottom_bar_home'"), R.id.iv_bottom_bar_home, "field 'iv_bottom_bar_home'");
    target.tv_bottom_bar_count = finder.castView(finder.findRequiredView(source, R.id.tv_bottom_bar_count, "field 'tv_bottom_bar_count'"), R.id.tv_bottom_bar_count, "field 'tv_bottom_bar_count'");
    target.iv_bottom_bar_tab = finder.castView(finder.findRequiredView(source, R.id.iv_bottom_bar_tab, "field 'iv_bottom_bar_tab'"), R.id.iv_bottom_bar_tab, "field 'iv_bottom_bar_tab'");
    // The layout id red_dot is bound to a field named iv_dot, so renaming either side must keep
    // this pairing intact.
    target.iv_dot = finder.castView(finder.findRequiredView(source, R.id.red_dot, "field 'iv_dot'"), R.id.red_dot, "field 'iv_dot'");
  }

  /**
   * Clears exactly the ten fields set in bind; the click listeners are not removed from the views
   * by this method.
   */
  @Override public void unbind(T target) {
    target.rl_bottom_bar_back = null;
    target.iv_bottom_bar_back = null;
    target.rl_bottom_bar_forward = null;
    target.rl_bottom_bar_menu = null;
    target.rl_bottom_bar_tab = null;
    target.rl_bottom_bar_home = null;
    target.iv_bottom_bar_home = null;
    target.tv_bottom_bar_count = null;
    target.iv_bottom_bar_tab = null;
    target.iv_dot = null;
  }
}
