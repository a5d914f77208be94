/*
 * Wires the download page's layout into its fields. bind looks up five views by resource id, casts
 * each one to its field type and stores it on the target, and gives the two delete buttons click
 * listeners that forward to target.onClick. unbind clears the same five fields, so it has to match
 * bind whenever a bound view is added or removed.
 */
package com.melrara.browser.activity.download;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;

public class DownloadingPage$$ViewBinder<T extends DownloadingPage> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is absent from the
        // layout, and castView fails the same way when the view is not the field's type, so a
        // layout mismatch shows up here at bind time.
        view = (View) finder.findRequiredView(source, R.id.downloading_recyclerview, "field 'mDownloadingRecyclerView'");
        target.mDownloadingRecyclerView = (RecyclerView) finder.castView(view, R.id.downloading_recyclerview,
                "field 'mDownloadingRecyclerView'");

        view = (View) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
        target.emptyView = (LinearLayout) finder.castView(view, R.id.empty_view, "field 'emptyView'");

        view = (View) finder.findRequiredView(source, R.id.delete_container, "field 'mDeleteContainer'");
        target.mDeleteContainer = (LinearLayout) finder.castView(view, R.id.delete_container,
                "field 'mDeleteContainer'");

        view = (View) finder.findRequiredView(source, R.id.downloading_delete, "field 'mDownloadingDelete' " +
                "and method 'onClick'");
        target.mDownloadingDelete = (TextView) finder.castView(view, R.id.downloading_delete,
                "field 'mDownloadingDelete'");
        // The debouncing listener drops rapid repeat taps, so one press opens at most one delete
        // dialog; both buttons share target.onClick, which tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.downloading_delete_finish,
                "field 'mDownloadingDeleteFinish' and method 'onClick'");
        target.mDownloadingDeleteFinish = (TextView) finder.castView(view, R.id.downloading_delete_finish,
                "field 'mDownloadingDeleteFinish'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields lets the page let go of its views; the click listeners set in bind
        // stay attached to the views themselves.
        target.mDownloadingRecyclerView = null;
        target.emptyView = null;
        target.mDeleteContainer = null;
        target.mDownloadingDelete = null;
        target.mDownloadingDeleteFinish = null;
    }
}
