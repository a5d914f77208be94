/*
 * Connects WebFragment's annotated view fields to the inflated layout with ButterKnife and sends
 * clicks on the fullscreen icon to the fragment's onClick. bind looks up each required view by id
 * in the source, casts it to the field's type and stores it. unbind clears the same four fields so
 * the fragment no longer holds those views.
 */
package com.melrara.browser.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;
import com.melrara.browser.view.AddressBar;

public class WebFragment$$ViewBinder<T extends WebFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with the given description when the id is absent, so a layout that
     * lacks any of these four ids cannot be bound.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.address_bar = finder.castView((View) finder.findRequiredView(source, R.id.address_bar, "field 'address_bar'"), R.id.address_bar, "field 'address_bar'");
        target.frameLayout = finder.castView((View) finder.findRequiredView(source, R.id.layout_webview_container, "field 'frameLayout'"), R.id.layout_webview_container, "field 'frameLayout'");
        target.swipeRefreshLayout = finder.castView((View) finder.findRequiredView(source, R.id.swiperefreshlayout, "field 'swipeRefreshLayout'"), R.id.swiperefreshlayout, "field 'swipeRefreshLayout'");
        View view;
        view = finder.findRequiredView(source, R.id.iv_web_fullscreen, "field 'iv_web_fullscreen' and method 'onClick'");
        target.iv_web_fullscreen = finder.castView(view, R.id.iv_web_fullscreen, "field 'iv_web_fullscreen'");
        // DebouncingOnClickListener suppresses rapid repeated clicks, so a burst of taps on the
        // icon reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * This must match the fields assigned in bind; a field set there but not cleared here would
     * keep its view reachable after unbind.
     */
    @Override public void unbind(T target) {
        target.address_bar = null;
        target.frameLayout = null;
        target.swipeRefreshLayout = null;
        target.iv_web_fullscreen = null;
    }
}
