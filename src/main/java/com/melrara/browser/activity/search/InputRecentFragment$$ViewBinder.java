/*
 * Wires an InputRecentFragment to its layout: the touch-watching container, the recent list, the
 * title row and the delete button. Clicks on the delete button are routed to the fragment's
 * onClick. Unbind clears all four fields so the fragment drops its views.
 */
package com.melrara.browser.activity.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;
import com.melrara.browser.view.InputRecentLayout;
import com.melrara.browser.view.RemindDeleteButton;

public class InputRecentFragment$$ViewBinder<T extends InputRecentFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.layout_input_recent, "field 'layout_input_recent'");
        target.layout_input_recent = finder.<InputRecentLayout>castView(view, R.id.layout_input_recent, "field 'layout_input_recent'");
        view = finder.findRequiredView(source, R.id.rv_recent, "field 'rv_recent'");
        target.rv_recent = finder.<RecyclerView>castView(view, R.id.rv_recent, "field 'rv_recent'");
        view = finder.findRequiredView(source, R.id.layout_recent_title, "field 'layout_recent_title'");
        // The title row is only shown or hidden, so it is kept as a plain View and needs no cast.
        target.layout_recent_title = view;
        view = finder.findRequiredView(source, R.id.input_history_delete, "field 'input_history_delete' and method 'onClick'");
        target.input_history_delete = finder.<RemindDeleteButton>castView(view, R.id.input_history_delete, "field 'input_history_delete'");
        // The debouncing listener ignores clicks that arrive in quick succession, so a double tap
        // does not run onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.layout_input_recent = null;
        target.rv_recent = null;
        target.layout_recent_title = null;
        target.input_history_delete = null;
    }
}
