/*
 * Wires TabCardFragment to its layout for ButterKnife. bind looks up each required view in source
 * by id, casts it to the field's type, stores it on the target and puts a debouncing click
 * listener on the two mode buttons, the add button, the delete button and the back button, each
 * forwarding to target.onClick. unbind clears the nine view fields but leaves the listeners on the
 * views. bind must run before the fragment reads any of these fields, and the fields must not be
 * read after unbind.
 */
package com.melrara.browser.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;
import com.melrara.browser.view.RemindDeleteButton;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class TabCardFragment$$ViewBinder<T extends com.melrara.browser.fragment.TabCardFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// One local is reused for every lookup, so it only ever holds the view just found.
		View view;
		// findRequiredView fails with this description text if the id is missing from source;
		// colorView is kept as a plain View, so no cast step is needed.
		view = (View) finder.findRequiredView(source, R.id.colorView, "field 'colorView'");
		target.colorView = view;
		view = (View) finder.findRequiredView(source, R.id.ll_tab_title, "field 'll_tab_title'");
		target.ll_tab_title = (LinearLayout) finder.castView(view, R.id.ll_tab_title, "field 'll_tab_title'");
		view = (View) finder.findRequiredView(source, R.id.rl_tab_root, "field 'rl_tab_root'");
		target.rl_tab_root = (RelativeLayout) finder.castView(view, R.id.rl_tab_root, "field 'rl_tab_root'");
		// The description names both the field and onClick because this one view backs both, so an
		// error message points at both uses.
		view = (View) finder.findRequiredView(source, R.id.ll_tab_ignore_mode, "field 'll_tab_ignore_mode' and method 'onClick'");
		target.ll_tab_ignore_mode = (LinearLayout) finder.castView(view, R.id.ll_tab_ignore_mode, "field 'll_tab_ignore_mode'");
		// The debouncing listener drops a repeat click that arrives before the first has been
		// handled, so a double tap reaches onClick once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClick(clicked);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.ll_tab_default_mode, "field 'll_tab_default_mode' and method 'onClick'");
		target.ll_tab_default_mode = (LinearLayout) finder.castView(view, R.id.ll_tab_default_mode, "field 'll_tab_default_mode'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClick(clicked);
			}
		});
		// The id is recycleViewPager while the field is recyclerViewPager; the description carries
		// the field name so errors name the field.
		view = (View) finder.findRequiredView(source, R.id.recycleViewPager, "field 'recyclerViewPager'");
		target.recyclerViewPager = (RecyclerViewPager) finder.castView(view, R.id.recycleViewPager, "field 'recyclerViewPager'");
		view = (View) finder.findRequiredView(source, R.id.rl_tab_add, "field 'rl_tab_add' and method 'onClick'");
		target.rl_tab_add = (RelativeLayout) finder.castView(view, R.id.rl_tab_add, "field 'rl_tab_add'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClick(clicked);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.rdb_tab_delete, "field 'rdb_tab_delete' and method 'onClick'");
		target.rdb_tab_delete = (RemindDeleteButton) finder.castView(view, R.id.rdb_tab_delete, "field 'rdb_tab_delete'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClick(clicked);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.tv_ignore_dec, "field 'tv_ignore_dec'");
		target.tv_ignore_dec = (TextView) finder.castView(view, R.id.tv_ignore_dec, "field 'tv_ignore_dec'");
		// rl_tab_back gets only a click listener and no field, which is why unbind has nothing to
		// clear for it.
		view = (View) finder.findRequiredView(source, R.id.rl_tab_back, "method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClick(clicked);
			}
		});
	}

	@Override
	public void unbind(T target) {
		// Only fields are nulled here; the click listeners installed in bind still hold the target
		// until the views themselves are dropped.
		target.colorView = null;
		target.ll_tab_title = null;
		target.rl_tab_root = null;
		target.ll_tab_ignore_mode = null;
		target.ll_tab_default_mode = null;
		target.recyclerViewPager = null;
		target.rl_tab_add = null;
		target.rdb_tab_delete = null;
		target.tv_ignore_dec = null;
	}
}
