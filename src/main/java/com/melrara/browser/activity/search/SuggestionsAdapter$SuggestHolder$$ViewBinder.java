/*
 * ButterKnife binder for a suggestion row: it stores the row's text and icon views on the holder's
 * two fields, looked up by layout id. Binding fails if either view is missing or has another type,
 * and unbind nulls both fields.
 */
package com.melrara.browser.activity.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melrara.browser.R;

public class SuggestionsAdapter$SuggestHolder$$ViewBinder<T extends SuggestionsAdapter.SuggestHolder> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(ButterKnife.Finder finder, T target, Object source) {
		// Each lookup passes the field name, so a failure message names the field it was binding.
		target.tv_suggestion_item = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_suggestion_item, "field 'tv_suggestion_item'"), R.id.tv_suggestion_item, "field 'tv_suggestion_item'");
		target.iv_suggestion_item = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_suggestion_item, "field 'iv_suggestion_item'"), R.id.iv_suggestion_item, "field 'iv_suggestion_item'");
	}

	@Override
	public void unbind(T target) {
		target.tv_suggestion_item = null;
		target.iv_suggestion_item = null;
	}

}
