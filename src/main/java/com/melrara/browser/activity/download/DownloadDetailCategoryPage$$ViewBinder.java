/*
 * Looks up the download sub-list page's views by id, stores four of them in the page's fields, and
 * sends clicks on the delete and finish views to the page's single onClick method. bind must run
 * on the inflated view tree before any of those fields are used. unbind sets the same four fields
 * back to null.
 */
package com.melrara.browser.activity.download;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;

public class DownloadDetailCategoryPage$$ViewBinder<T extends DownloadDetailCategoryPage> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout without one of these ids fails here, with the quoted
    // field name in the message, instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.downloaded_recyclerview, "field 'mDownloadedRecyclerView'");
    target.mDownloadedRecyclerView = finder.castView(view, R.id.downloaded_recyclerview, "field 'mDownloadedRecyclerView'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
    view = finder.findRequiredView(source, R.id.delete_container, "field 'mDeleteContainer'");
    target.mDeleteContainer = finder.castView(view, R.id.delete_container, "field 'mDeleteContainer'");
    view = finder.findRequiredView(source, R.id.downloaded_delete, "field 'mDownloadedDelete' and method 'onClick'");
    target.mDownloadedDelete = finder.castView(view, R.id.downloaded_delete, "field 'mDownloadedDelete'");
    // The delete view both fills a field and gets a debounced click listener. The finish view
    // below only gets the listener, so the page keeps no field for it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.downloaded_delete_finish, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners stay attached to their views.
    target.mDownloadedRecyclerView = null;
    target.emptyView = null;
    target.mDeleteContainer = null;
    target.mDownloadedDelete = null;
  }
}
