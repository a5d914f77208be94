/*
 * When storage permission is granted, fetches the image at the stored URL through Glide as a byte
 * array and writes it to a file in the default download folder on a background thread. It then
 * registers a download task and shows a toast that opens the downloads screen. A failed load, a
 * folder that cannot be created, or a false write result each end in the same failure toast. A
 * denial leaves everything untouched.
 */
package com.melrara.browser.activity.tab;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melrara.api.utils.FileUtils;
import com.melrara.browser.R;
import com.melrara.browser.utils.PermissionUtils;
import com.melrara.framework.download.DownloadPrefs;
import com.melrara.framework.download.TaskFactory;
import com.melrara.framework.util.LogUtils;
import com.melrara.framework.util.ThreadUtils;
import com.melrara.framework.util.ToastUtils;

import java.io.File;

/**
 * Saves the image into the download folder once the storage permission has been granted.
 * Does nothing if the permission has been denied.
 */
public final class SaveImagePermissionCallback implements PermissionUtils.PermissionCallback {
    final WebTab tab;
    /**
     * Used for Glide, the download folder lookup, the toasts and starting the downloads activity,
     * so it must stay usable until the asynchronous save finishes.
     */
    final Context context;
    /**
     * Source of both the image bytes and the file name, and recorded as the task's source URL.
     */
    final String url;

    public SaveImagePermissionCallback(WebTab tab, Context activity, String imageUrl) {
        this.tab = tab;
        this.context = activity;
        this.url = imageUrl;
    }

    /**
     * Returns at once, because loading, writing and the toasts all happen later in callbacks.
     */
    @Override
    public final void onGranted() {
        // load the image as bitmap and transcode it into bytes
        Glide.with(context).load(url).asBitmap().toBytes()
                .into(new SimpleTarget<byte[]>() {
                    @Override
                    public final void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        ToastUtils.showToast(context, R.string.web_menu_save_image_fail);
                    }

                    @Override
                    public final void onResourceReady(final byte[] resource,
                                        GlideAnimation<? super byte[]> animation) {
                        // The file system work runs off the thread that delivered the bytes, and
                        // every toast from here on is posted back through runOnMain.
                        ThreadUtils.runInBackground(new Runnable() {
                            @Override
                            public final void run() {
                                Uri uri = Uri.parse(url);
                                String path = uri.getPath();
                                final String name = (!TextUtils.isEmpty(path)
                                        && path.lastIndexOf(File.separator) != -1
                                        ? path.substring(path.lastIndexOf(File.separator) + 1) : path)
                                        + "&t=" + System.currentTimeMillis();
                                // The file goes inside the same folder that the directory check
                                // below prepares.
                                final String absolutePath =
                                        DownloadPrefs.getDefaultDownloadPath(context) + File.separator + name;
                                LogUtils.logDebug("name " + name);
                                LogUtils.logDebug("absolutePath " + absolutePath);
                                File dir = new File(DownloadPrefs.getDefaultDownloadPath(context));
                                // A plain file sitting where the folder should be is deleted, so
                                // that mkdirs can create the directory in its place.
                                if (dir.exists() && !dir.isDirectory()) {
                                    dir.delete();
                                }
                                dir.mkdirs();
                                // mkdirs returns false when the folder already exists, so success
                                // is judged by exists() instead of by its result.
                                if (!dir.exists()) {
                                    ThreadUtils.runOnMain(new Runnable() {
                                        @Override
                                        public final void run() {
                                            ToastUtils.showToast(context, R.string.web_menu_save_image_fail);
                                        }
                                    });
                                    return;
                                }
                                // writeBytes reports success as a boolean, and only true leads to
                                // the task and the success toast.
                                final boolean res = FileUtils.writeBytes(new File(absolutePath), (byte[]) resource);
                                LogUtils.logDebug("res " + res);
                                ThreadUtils.runOnMain(new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (res) {
                                            TaskFactory.SingletonHolder.getInstance();
                                            // The task records the name, the source URL, the
                                            // absolute path, the current time in seconds and the
                                            // type image/jpeg, whatever format the URL served.
                                            TaskFactory.createTask(context, name, url, absolutePath,
                                                    System.currentTimeMillis() / 1000, "image/jpeg");
                                            ToastUtils.showClickToast(context,
                                                    context.getString(R.string.web_menu_save_image_success),
                                                    context.getString(R.string.app_click_to_view),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // setPackage keeps the intent inside this app, and
                                                            // the extra "target" is set to 1. NEW_TASK is
                                                            // required when context is not an activity.
                                                            Intent intent = new Intent("com.melrara.browser.download");
                                                            intent.setPackage(context.getPackageName());
                                                            intent.putExtra("target", 1);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            context.startActivity(intent);
                                                        }
                                                    });
                                        } else {
                                            ToastUtils.showToast(context, R.string.web_menu_save_image_fail);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /**
     * A denial leaves no file, no task and no toast.
     */
    @Override
    public final void onDenied() {
        // nothing to do
    }
}
