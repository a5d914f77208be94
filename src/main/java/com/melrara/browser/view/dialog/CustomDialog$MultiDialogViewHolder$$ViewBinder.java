/*
 * Binds the checkbox image, name text and media-type icon of a multi-select row into a
 * CustomDialog.MultiDialogViewHolder, and clears them in unbind.
 */
package com.melrara.browser.view.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melrara.browser.R;

public class CustomDialog$MultiDialogViewHolder$$ViewBinder<T extends CustomDialog.MultiDialogViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.mCheckbox = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.video_download_check, "field 'mCheckbox'"), R.id.video_download_check, "field 'mCheckbox'");
        target.mVideoName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.video_download_video_name, "field 'mVideoName'"), R.id.video_download_video_name, "field 'mVideoName'");
        // mMediaType has to be bound here before the holder's constructor reads its drawable as
        // the default icon. All three ids must be present in the row layout.
        target.mMediaType = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.detect_media_type, "field 'mMediaType'"), R.id.detect_media_type, "field 'mMediaType'");
    }

    @Override
    public void unbind(T target) {
        target.mCheckbox = null;
        target.mVideoName = null;
        target.mMediaType = null;
    }
}
