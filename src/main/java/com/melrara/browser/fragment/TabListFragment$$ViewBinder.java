/*
 * Wires TabListFragment's four view fields to its layout and routes clicks on the dimmed
 * background, the close-all text and the add button to target.onClick through debouncing
 * listeners. unbind clears the four fields but leaves the listeners in place.
 */
package com.melrara.browser.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;
import com.melrara.browser.view.TabRecyclerView;

public class TabListFragment$$ViewBinder<T extends com.melrara.browser.fragment.TabListFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// The background view is both a field and a click target, which lets a tap outside the
		// list reach onClick.
		view = (View) finder.findRequiredView(source, R.id.view_tab_list_bg, "field 'view_tab_list_bg' and method 'onClick'");
		target.view_tab_list_bg = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClick(clicked);
			}
		});
		// findRequiredView fails with the description text if the id is absent, and castView fails
		// if the view is not the field's type.
		view = (View) finder.findRequiredView(source, R.id.ll_tab_container, "field 'll_tab_container'");
		target.ll_tab_container = (LinearLayout) finder.castView(view, R.id.ll_tab_container, "field 'll_tab_container'");
		view = (View) finder.findRequiredView(source, R.id.rv_tab_list, "field 'rv_tab_list'");
		target.rv_tab_list = (TabRecyclerView) finder.castView(view, R.id.rv_tab_list, "field 'rv_tab_list'");
		view = (View) finder.findRequiredView(source, R.id.tv_tab_close_all, "field 'tv_tab_close_all' and method 'onClick'");
		target.tv_tab_close_all = (TextView) finder.castView(view, R.id.tv_tab_close_all, "field 'tv_tab_close_all'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClick(clicked);
			}
		});
		// The add button is wired only for clicks and has no field, so unbind does not touch it.
		view = (View) finder.findRequiredView(source, R.id.rl_tab_add, "method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClick(clicked);
			}
		});
	}

	@Override
	public void unbind(T target) {
		// Only these four fields are nulled.
		target.view_tab_list_bg = null;
		target.ll_tab_container = null;
		target.rv_tab_list = null;
		target.tv_tab_close_all = null;
	}
}
