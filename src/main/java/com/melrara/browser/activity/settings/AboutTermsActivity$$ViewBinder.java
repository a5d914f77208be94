/*
 * ButterKnife binder for AboutTermsActivity: it stores the title bar and content frame on the
 * activity's fields, failing if either is missing or of another type; unbind nulls both.
 */
package com.melrara.browser.activity.settings;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.melrara.browser.R;
import com.melrara.browser.view.TitleBarView;

public class AboutTermsActivity$$ViewBinder<T extends AboutTermsActivity> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(ButterKnife.Finder finder, T target, Object source) {
		target.tbv_about_terms = (TitleBarView) finder.castView((View) finder.findRequiredView(source, R.id.tbv_about_terms, "field 'tbv_about_terms'"), R.id.tbv_about_terms, "field 'tbv_about_terms'");
		target.terms_content = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.terms_content, "field 'terms_content'"), R.id.terms_content, "field 'terms_content'");
	}

	@Override
	public void unbind(T target) {
		// After unbind, later code touching these fields gets null.
		target.tbv_about_terms = null;
		target.terms_content = null;
	}

}
