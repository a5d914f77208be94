/*
 * Connects ClearDataActivity's four option rows and its title bar to their views by id, and
 * detaches them again. bind must run before the activity touches these fields, and after unbind
 * they are null.
 */
package com.melrara.browser.activity.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.melrara.browser.R;
import com.melrara.browser.view.TitleBarView;

public class ClearDataActivity$$ViewBinder<T extends ClearDataActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each view is fetched with findRequiredView and converted to the field's type with castView.
     * If an id is absent from the layout, ButterKnife raises an error that includes the quoted
     * field name.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.clear_input, "field 'mClearInput'");
        target.mClearInput = finder.castView(view, R.id.clear_input, "field 'mClearInput'");
        view = finder.findRequiredView(source, R.id.clear_cache, "field 'mClearCache'");
        target.mClearCache = finder.castView(view, R.id.clear_cache, "field 'mClearCache'");
        view = finder.findRequiredView(source, R.id.clear_history, "field 'mClearHistory'");
        target.mClearHistory = finder.castView(view, R.id.clear_history, "field 'mClearHistory'");
        view = finder.findRequiredView(source, R.id.clear_cookie, "field 'mClearCookies'");
        target.mClearCookies = finder.castView(view, R.id.clear_cookie, "field 'mClearCookies'");
        view = finder.findRequiredView(source, R.id.tbv_cleardata, "field 'tbv_cleardata'");
        target.tbv_cleardata = finder.castView(view, R.id.tbv_cleardata, "field 'tbv_cleardata'");
    }

    @Override public void unbind(T target) {
        target.mClearInput = null;
        target.mClearCache = null;
        target.mClearHistory = null;
        target.mClearCookies = null;
        target.tbv_cleardata = null;
    }
}
