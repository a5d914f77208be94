/*
 * Wires FavoriteEditActivity to its layout. It finds and casts the three bound fields (confirm
 * image, title editor and URL editor). It attaches click listeners to five views (back, confirm,
 * the two field wrappers and the outer wrapper), each forwarding to the activity's single onClick,
 * which tells them apart by view id. unbind clears only the three fields, since the click-only
 * views are never stored on the activity.
 */
package com.melrara.browser.activity.bookmark;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melrara.browser.R;

public class FavoriteEditActivity$$ViewBinder<T extends FavoriteEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the layout lacks the id, and
    // castView fails with it when the view's class does not match the field.
    view = finder.findRequiredView(source, R.id.favorite_edit_confirm_image, "field 'mConfirmImage'");
    target.mConfirmImage = finder.castView(view, R.id.favorite_edit_confirm_image, "field 'mConfirmImage'");
    view = finder.findRequiredView(source, R.id.favorite_edit_title, "field 'mEditTitle'");
    target.mEditTitle = finder.castView(view, R.id.favorite_edit_title, "field 'mEditTitle'");
    view = finder.findRequiredView(source, R.id.favorite_edit_url, "field 'mEditUrl'");
    target.mEditUrl = finder.castView(view, R.id.favorite_edit_url, "field 'mEditUrl'");
    view = finder.findRequiredView(source, R.id.favorite_edit_back, "method 'onClick'");
    // DebouncingOnClickListener drops a click that arrives before its posted re-enable runs, so
    // quick repeats reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.favorite_edit_confirm, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.favorite_edit_title_wrapper, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.favorite_edit_url_wrapper, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.favorite_edit_activity_wrapper, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mConfirmImage = null;
    target.mEditTitle = null;
    target.mEditUrl = null;
  }
}
