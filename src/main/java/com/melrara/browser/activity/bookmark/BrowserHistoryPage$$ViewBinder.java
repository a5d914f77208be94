/*
 * Connects BrowserHistoryPage to its layout. bind looks up the list, empty view, search box,
 * cancel button and search wrapper by id, and casts each one into the page's field. It also routes
 * cancel-button clicks to the page's onClick, and unbind sets all five fields back to null.
 */
package com.melrara.browser.activity.bookmark;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;

public class BrowserHistoryPage$$ViewBinder<T extends BrowserHistoryPage> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.history, "field 'mHistoryListView'");
    target.mHistoryListView = finder.castView(view, R.id.history, "field 'mHistoryListView'");
    view = finder.findRequiredView(source, R.id.history_empty, "field 'emptyTextView'");
    target.emptyTextView = finder.castView(view, R.id.history_empty, "field 'emptyTextView'");
    view = finder.findRequiredView(source, R.id.bookmark_search, "field 'mSearchEditText'");
    target.mSearchEditText = finder.castView(view, R.id.bookmark_search, "field 'mSearchEditText'");
    // The cancel view is both a bound field and a click source, so one lookup feeds both, and its
    // description names both for the failure message.
    view = finder.findRequiredView(source, R.id.bookmark_search_cancel, "field 'mSearchCancel' and method 'onClick'");
    target.mSearchCancel = finder.castView(view, R.id.bookmark_search_cancel, "field 'mSearchCancel'");
    // Debounced: a click that arrives before the listener re-enables itself is dropped, so rapid
    // taps reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.bookmark_search_wrap, "field 'mSearchParent'");
    target.mSearchParent = finder.castView(view, R.id.bookmark_search_wrap, "field 'mSearchParent'");
  }

  @Override public void unbind(T target) {
    target.mHistoryListView = null;
    target.emptyTextView = null;
    target.mSearchEditText = null;
    target.mSearchCancel = null;
    target.mSearchParent = null;
  }
}
