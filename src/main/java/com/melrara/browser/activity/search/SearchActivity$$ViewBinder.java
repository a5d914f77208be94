/*
 * Binds SearchActivity's search bar views: the action text, the engine icon and its frame, the
 * input field, the clear control, the suggestion list and the recent-input container. The action
 * text, the engine frame and the clear control each forward clicks to the activity's single
 * onClick, which switches on the view id. Unbind nulls every field.
 */
package com.melrara.browser.activity.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A missing view fails the bind at once; the message names both the field and the click
        // method tied to it.
        view = finder.findRequiredView(source, R.id.tv_search_action, "field 'tv_search_action' and method 'onClick'");
        target.tv_search_action = finder.<TextView>castView(view, R.id.tv_search_action, "field 'tv_search_action'");
        // Each click listener is debounced, so repeated taps in quick succession invoke onClick
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_search_icon, "field 'iv_search_icon'");
        target.iv_search_icon = finder.<ImageView>castView(view, R.id.iv_search_icon, "field 'iv_search_icon'");
        view = finder.findRequiredView(source, R.id.fl_search_icon, "field 'fl_search_icon' and method 'onClick'");
        // The frame and the clear control are stored as plain Views because onClick only needs
        // their ids.
        target.fl_search_icon = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.et_search, "field 'et_search'");
        target.et_search = finder.<EditText>castView(view, R.id.et_search, "field 'et_search'");
        view = finder.findRequiredView(source, R.id.layout_search_del, "field 'layout_search_del' and method 'onClick'");
        target.layout_search_del = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.rv_search_suggest, "field 'rv_search_suggest'");
        target.rv_search_suggest = finder.<RecyclerView>castView(view, R.id.rv_search_suggest, "field 'rv_search_suggest'");
        view = finder.findRequiredView(source, R.id.layout_input_recent, "field 'layout_input_recent'");
        // The same id also names the container inside the fragment's own layout; the two binders
        // look it up from different roots and cast it to different types.
        target.layout_input_recent = finder.<FrameLayout>castView(view, R.id.layout_input_recent, "field 'layout_input_recent'");
    }

    @Override
    public void unbind(T target) {
        target.tv_search_action = null;
        target.iv_search_icon = null;
        target.fl_search_icon = null;
        target.et_search = null;
        target.layout_search_del = null;
        target.rv_search_suggest = null;
        target.layout_input_recent = null;
    }
}
