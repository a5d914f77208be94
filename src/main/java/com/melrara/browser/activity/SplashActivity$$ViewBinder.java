/*
 * Connects SplashActivity's five view fields to their layout views, and the enter button's clicks
 * to onClick. bind looks up each view as required in the source, casts it to the field's type and
 * assigns it; iv_splash is taken from R.id.iv_splash_start. unbind sets every field back to null.
 */
package com.melrara.browser.activity;

import android.view.View;

import com.melrara.browser.R;

public class SplashActivity$$ViewBinder<T extends com.melrara.browser.activity.SplashActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_splash_start, "field 'iv_splash'");
    target.iv_splash = finder.castView(view, R.id.iv_splash_start, "field 'iv_splash'");
    view = finder.findRequiredView(source, R.id.splash_text_clickable, "field 'mSplashTextClickable'");
    target.mSplashTextClickable = finder.castView(view, R.id.splash_text_clickable, "field 'mSplashTextClickable'");
    view = finder.findRequiredView(source, R.id.splash_btn, "field 'mEnterButton' and method 'onClick'");
    target.mEnterButton = finder.castView(view, R.id.splash_btn, "field 'mEnterButton'");
    // The view found for mEnterButton also gets a debouncing listener, so clicks on the enter
    // button are forwarded to target.onClick with the clicked view.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onClick(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.splash_first_enter, "field 'firstAgreementLayout'");
    target.firstAgreementLayout = finder.castView(view, R.id.splash_first_enter, "field 'firstAgreementLayout'");
    view = finder.findRequiredView(source, R.id.splash_first_content, "field 'mFirstContent'");
    target.mFirstContent = finder.castView(view, R.id.splash_first_content, "field 'mFirstContent'");
  }

  @Override public void unbind(T target) {
    target.iv_splash = null;
    target.mSplashTextClickable = null;
    target.mEnterButton = null;
    target.firstAgreementLayout = null;
    target.mFirstContent = null;
  }
}
