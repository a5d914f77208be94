/*
 * Binds a single-choice row's text and image views into a CustomDialog.DialogViewHolder by id, and
 * clears them again in unbind; ButterKnife.bind in the holder's constructor runs it.
 */
package com.melrara.browser.view.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melrara.browser.R;

public class CustomDialog$DialogViewHolder$$ViewBinder<T extends CustomDialog.DialogViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Both lookups are required, so a row layout missing either id fails while the holder is
        // being constructed.
        target.tv_dialog_item = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_dialog_item, "field 'tv_dialog_item'"), R.id.tv_dialog_item, "field 'tv_dialog_item'");
        target.iv_dialog_item = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_dialog_item, "field 'iv_dialog_item'"), R.id.iv_dialog_item, "field 'iv_dialog_item'");
    }

    @Override
    public void unbind(T target) {
        target.tv_dialog_item = null;
        target.iv_dialog_item = null;
    }
}
