/*
 * Connects a CustomDialog's fields to the views of its inflated layout and sends its three button
 * clicks to the dialog's onClick. bind looks up each view by id in the source, casts it to the
 * field's type and stores it. unbind clears those same fields so the dialog stops holding the
 * views. bind needs the layout to exist already, because findRequiredView throws when no view
 * carries the id.
 */
package com.melrara.browser.view.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;

public class CustomDialog$$ViewBinder<T extends CustomDialog> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The description string names the field, so a failed lookup or cast reports which binding
        // broke.
        target.ll_content_container = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_content_container, "field 'll_content_container'"), R.id.ll_content_container, "field 'll_content_container'");
        target.tv_dialog_title = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_dialog_title, "field 'tv_dialog_title'"), R.id.tv_dialog_title, "field 'tv_dialog_title'");
        target.tv_dialog_message = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_dialog_message, "field 'tv_dialog_message'"), R.id.tv_dialog_message, "field 'tv_dialog_message'");
        target.fl_dialog_container = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.fl_dialog_container, "field 'fl_dialog_container'"), R.id.fl_dialog_container, "field 'fl_dialog_container'");
        target.recyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.rv_dialog, "field 'recyclerView'"), R.id.rv_dialog, "field 'recyclerView'");
        // One local is reused for the three clickable buttons; each is stored in its field and
        // also given a click listener.
        View view;
        view = (View) finder.findRequiredView(source, R.id.tv_dialog_cancle, "field 'tv_dialog_cancle' and method 'onClick'");
        target.tv_dialog_cancle = (TextView) finder.castView(view, R.id.tv_dialog_cancle, "field 'tv_dialog_cancle'");
        // DebouncingOnClickListener ignores clicks until its earlier click has been released on
        // the main thread, so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All three buttons share one onClick, which tells them apart by view id.
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_dialog_neutral, "field 'tv_dialog_neutral' and method 'onClick'");
        target.tv_dialog_neutral = (TextView) finder.castView(view, R.id.tv_dialog_neutral, "field 'tv_dialog_neutral'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_dialog_confirm, "field 'tv_dialog_confirm' and method 'onClick'");
        target.tv_dialog_confirm = (TextView) finder.castView(view, R.id.tv_dialog_confirm, "field 'tv_dialog_confirm'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.layout_dialog_button = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.layout_dialog_button, "field 'layout_dialog_button'"), R.id.layout_dialog_button, "field 'layout_dialog_button'");
    }

    /**
     * Only the fields are cleared here; the click listeners set in bind stay on the views and
     * still reference the target.
     */
    @Override
    public void unbind(T target) {
        target.ll_content_container = null;
        target.tv_dialog_title = null;
        target.tv_dialog_message = null;
        target.fl_dialog_container = null;
        target.recyclerView = null;
        target.tv_dialog_cancle = null;
        target.tv_dialog_neutral = null;
        target.tv_dialog_confirm = null;
        target.layout_dialog_button = null;
    }
}
