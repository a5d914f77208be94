/*
 * Connects an AddressBar to the views of its inflated layout. bind looks up each required view id
 * in the source and stores seven of them in the bar's fields. It routes clicks from five views to
 * the bar's single onClick through debouncing listeners. unbind nulls only the seven stored view
 * fields.
 */
package com.melrara.browser.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;

public class AddressBar$$ViewBinder<T extends AddressBar> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null when the id is absent, and the description
    // string names the field and method in that error message.
    view = finder.findRequiredView(source, R.id.fl_vpn_indicator, "field 'fl_vpn_indicator' and method 'onClick'");
    target.fl_vpn_indicator = view;
    // DebouncingOnClickListener ignores further clicks until a reset posted to the main thread has
    // run, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // castView casts the found view to the field's declared type; the id and description are used
    // only to build the error if that cast fails.
    target.iv_default_loading = finder.castView(finder.findRequiredView(source, R.id.iv_default_loading, "field 'iv_default_loading'"), R.id.iv_default_loading, "field 'iv_default_loading'");
    target.tv_address_title = finder.castView(finder.findRequiredView(source, R.id.tv_address_title, "field 'tv_address_title'"), R.id.tv_address_title, "field 'tv_address_title'");
    target.progress_bar = finder.castView(finder.findRequiredView(source, R.id.progress_bar, "field 'progress_bar'"), R.id.progress_bar, "field 'progress_bar'");
    target.iv_address_bar_refresh_stop = finder.castView(finder.findRequiredView(source, R.id.iv_address_bar_refresh_stop, "field 'iv_address_bar_refresh_stop'"), R.id.iv_address_bar_refresh_stop, "field 'iv_address_bar_refresh_stop'");
    view = finder.findRequiredView(source, R.id.fl_address_bar_refresh_stop, "field 'fl_address_bar_refresh_stop' and method 'onClick'");
    target.fl_address_bar_refresh_stop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.fl_address_bar_adblock, "field 'fl_address_bar_adblock' and method 'onClick'");
    target.fl_address_bar_adblock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The root layout and the more button get a listener but no field, so unbind has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.rl_address_root_view, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.fl_address_bar_more, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  /**
   * Must mirror the fields assigned in bind; a field assigned there without a matching null here
   * stays referenced after unbinding.
   */
  @Override
  public void unbind(T target) {
    target.fl_vpn_indicator = null;
    target.iv_default_loading = null;
    target.tv_address_title = null;
    target.progress_bar = null;
    target.iv_address_bar_refresh_stop = null;
    target.fl_address_bar_refresh_stop = null;
    target.fl_address_bar_adblock = null;
  }
}
