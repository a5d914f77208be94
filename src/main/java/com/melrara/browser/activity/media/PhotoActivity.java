/*
 * Shows one image whose path comes from the "path" extra of the starting intent. initView wires
 * the title bar's back button to finish, then either loads an http or https path through Glide,
 * showing loading text until the image arrives or a failure message if it cannot load, or shows a
 * local file directly. A missing or empty path, or a local file that does not exist, shows a toast
 * and closes the activity.
 */
package com.melrara.browser.activity.media;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.bluefay.log.ExceptionReporter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import uk.co.senab.photoview.PhotoView;
import com.melrara.api.utils.ColorUtils;
import com.melrara.browser.R;
import com.melrara.browser.base.BaseActivity;
import com.melrara.browser.view.TitleBarView;
import com.melrara.framework.util.ToastUtils;

import java.io.File;

public class PhotoActivity extends BaseActivity {

    @Bind(R.id.photo)
    PhotoView mPhoto;
    @Bind(R.id.tbv_setting)
    TitleBarView mTitleBarView;
    @Bind(R.id.photo_show_loading)
    TextView mLoadingTextView;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_photo;
    }

    @Override
    public final void initView() {
        mTitleBarView.setTitleBarBackListener(new TitleBarView.OnTitleBarBackListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        mTitleBarView.setDriverVisibility(false);

        if (getIntent() == null || TextUtils.isEmpty(getIntent().getStringExtra("path"))) {
            ToastUtils.showToast(getApplicationContext(), R.string.app_open_fail);
            finish();
            return;
        }

        String path = getIntent().getStringExtra("path");
        // Only these two scheme prefixes count as network images; any other string is treated as a
        // local file path.
        if (path.startsWith("http://") || path.startsWith("https://")) {

            try {
                // 加载网络图片
                mPhoto.setVisibility(View.GONE);
                mLoadingTextView.setVisibility(View.VISIBLE);
                // A custom Glide target is used so the loading text can be swapped for the image
                // when it is ready, or replaced by a failure message while the image stays hidden.
                SimpleTarget<GlideDrawable> targetSizeImageView = new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        mLoadingTextView.setText(ColorUtils.getContext().getString(R.string.download_photo_fail_tips));
                    }

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        mPhoto.setImageDrawable(resource);
                        mLoadingTextView.setVisibility(View.GONE);
                        mPhoto.setVisibility(View.VISIBLE);
                    }
                };
                Uri uri = Uri.parse(path);
                Glide.with(mPhoto.getContext())
                        .from(Uri.class)
                        .load(uri)
                        .into(targetSizeImageView);
            } catch (Exception e) {
                ExceptionReporter.report(e.toString());
            }
        } else {
            // 加载sd中图片
            File file = new File(path);
            if (!file.exists()) {
                ToastUtils.showToast(getApplicationContext(), R.string.app_open_fail);
                finish();
                return;
            }
            mPhoto.setImageURI(Uri.fromFile(file));
        }

    }
}
