/*
 * Wires the whitelist screen's title bar, host list, empty placeholder and bottom action bar from
 * the activity's layout into its fields. The delete and done buttons each get their own debounced
 * listener, and both forward to the activity's single onClick, which tells them apart by view id.
 * unbind clears the four stored view fields and leaves the listeners in place.
 */
package com.melrara.browser.activity.settings;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;
import com.melrara.browser.view.TitleBarView;

public class AdvWhiteManageActivity$$ViewBinder<T extends AdvWhiteManageActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each id is resolved against the activity's view hierarchy; a missing id fails binding
        // with the quoted field description.
        view = (View) finder.findRequiredView(source, R.id.adv_white_manage_feedback, "field 'tbv_feedback'");
        target.tbv_feedback = (TitleBarView) finder.castView(view, R.id.adv_white_manage_feedback, "field 'tbv_feedback'");
        view = (View) finder.findRequiredView(source, R.id.dv_white_manage_listview, "field 'listview'");
        target.listview = (ListView) finder.castView(view, R.id.dv_white_manage_listview, "field 'listview'");
        view = (View) finder.findRequiredView(source, R.id.dv_white_manage_empty, "field 'emptyTextView'");
        target.emptyTextView = (LinearLayout) finder.castView(view, R.id.dv_white_manage_empty, "field 'emptyTextView'");
        view = (View) finder.findRequiredView(source, R.id.dv_white_manage_bottom_base, "field 'mBottomParent'");
        target.mBottomParent = (FrameLayout) finder.castView(view, R.id.dv_white_manage_bottom_base, "field 'mBottomParent'");
        // The delete and done views are not stored; the activity finds the delete view again
        // through mBottomParent whenever it relabels it.
        view = (View) finder.findRequiredView(source, R.id.dv_white_manage_bottom_delete, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.dv_white_manage_bottom_done, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.tbv_feedback = null;
        target.listview = null;
        target.emptyTextView = null;
        target.mBottomParent = null;
    }
}
