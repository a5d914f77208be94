/*
 * Binds MenuToolsDialog's views. bind looks up the grid into agv_menu and sends clicks on the
 * popup root through a debouncing listener to the dialog's onClick. unbind clears only the grid
 * field and leaves the click listener attached.
 */
package com.melrara.browser.view.dialog;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;

public class MenuToolsDialog$$ViewBinder<T extends MenuToolsDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string is what ButterKnife reports if the id is absent from source, so a
        // layout without agv_menu fails here rather than later.
        view = finder.findRequiredView(source, R.id.agv_menu, "field 'agv_menu'");
        target.agv_menu = (GridView) finder.castView(view, R.id.agv_menu, "field 'agv_menu'");
        view = finder.findRequiredView(source, R.id.layout_menu_popup_root, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.agv_menu = null;
    }
}
