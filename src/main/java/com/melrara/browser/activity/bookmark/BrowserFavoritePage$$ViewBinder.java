/*
 * Binds the bookmark page's view fields to views in its layout and detaches them again. bind looks
 * up each field by id as a required view, casts it to the field's type and assigns it, so a
 * missing or wrongly typed view fails while binding rather than later when the page uses it.
 * unbind nulls the same five fields that bind set.
 */
package com.melrara.browser.activity.bookmark;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;

public class BrowserFavoritePage$$ViewBinder<T extends BrowserFavoritePage> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mFavorites = (ListView) finder.castView((View) finder.findRequiredView(
                source, R.id.bookmark_listview, "field 'mFavorites'"), R.id.bookmark_listview, "field 'mFavorites'");
        target.emptyTextView = (LinearLayout) finder.castView((View) finder.findRequiredView(
                source, R.id.bookmark_empty, "field 'emptyTextView'"), R.id.bookmark_empty, "field 'emptyTextView'");
        target.mSearchEditText = (EditText) finder.castView((View) finder.findRequiredView(
                source, R.id.bookmark_search, "field 'mSearchEditText'"), R.id.bookmark_search, "field 'mSearchEditText'");
        target.mSearchParent = (FrameLayout) finder.castView((View) finder.findRequiredView(
                source, R.id.bookmark_search_wrap, "field 'mSearchParent'"), R.id.bookmark_search_wrap, "field 'mSearchParent'");
        View view = (View) finder.findRequiredView(source, R.id.bookmark_search_cancel, "field 'mSearchCancel' and method 'onClick'");
        target.mSearchCancel = (FrameLayout) finder.castView(view, R.id.bookmark_search_cancel, "field 'mSearchCancel'");
        // Taps on the cancel view go through a debouncing listener to the page's onClick, so quick
        // repeated taps are filtered before the search-clearing code runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Only the field references are cleared here; the click listener set in bind stays attached to
     * the cancel view.
     */
    @Override
    public void unbind(T target) {
        target.mFavorites = null;
        target.emptyTextView = null;
        target.mSearchEditText = null;
        target.mSearchParent = null;
        target.mSearchCancel = null;
    }
}
