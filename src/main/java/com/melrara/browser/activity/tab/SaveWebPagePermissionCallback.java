/*
 * When storage permission is granted, ensures that the default download folder exists and asks the
 * tab's inner web view to save the page as a web archive at that folder plus the given file name.
 * When the callback reports an existing file, it registers a download task and shows a toast that
 * opens the downloads screen. A folder that cannot be created, or an empty or missing result path,
 * shows the failure toast. A denial does nothing.
 */
package com.melrara.browser.activity.tab;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.elbebex.webviewsdk.webview_compats.IValueCallback;
import com.melrara.browser.R;
import com.melrara.browser.utils.PermissionUtils;
import com.melrara.browser.webcore.MixedWebView;
import com.melrara.framework.download.DownloadPrefs;
import com.melrara.framework.download.TaskFactory;
import com.melrara.framework.util.ToastUtils;

import java.io.File;

/**
 * Saves the web page into the download folder once the storage permission has been granted.
 * Does nothing if the permission has been denied.
 */
public final class SaveWebPagePermissionCallback implements PermissionUtils.PermissionCallback {
    final WebTab tab;
    final Context context;
    final String fileName;
    final String pageUrl;
    /**
     * This is the path recorded in the download task, while the archive itself is written to the
     * download folder plus fileName, so the two values are passed separately.
     */
    final String filePath;

    public SaveWebPagePermissionCallback(WebTab tab,
                                         Context activity,
                                         String fileName,
                                         String pageUrl,
                                         String filePath) {
        this.tab = tab;
        this.context = activity;
        this.fileName = fileName;
        this.pageUrl = pageUrl;
        this.filePath = filePath;
    }

    @Override
    public final void onGranted() {
        // Unlike the image save, this folder work runs on whichever thread calls onGranted.
        File dir = new File(DownloadPrefs.getDefaultDownloadPath(context));
        if (dir.exists() && !dir.isDirectory()) {
            dir.delete();
        }
        dir.mkdirs();
        // mkdirs returns false for a folder that already exists, so exists() decides whether to go
        // on.
        if (!dir.exists()) {
            ToastUtils.showToast(context, R.string.web_menu_save_web_fail);
            return;
        }
        MixedWebView webView = tab.webView;
        String path = DownloadPrefs.getDefaultDownloadPath(context) + File.separator + fileName;
        IValueCallback callback = new IValueCallback() {
            @Override
            public void onResult(Object result) {
                // The result is taken as the saved file's path, and success needs it to be
                // non-empty and present on disk.
                String param = (String) result;
                if (!TextUtils.isEmpty(param) && new File(param).exists()) {
                    TaskFactory.SingletonHolder.getInstance();
                    // The task uses filePath from the constructor, the time in seconds and the
                    // type text/html.
                    TaskFactory.createTask(context, fileName, pageUrl, filePath,
                            System.currentTimeMillis() / 1000, "text/html");
                    ToastUtils.showClickToast(context, context.getString(R.string.web_menu_save_web_success),
                            context.getString(R.string.app_click_to_view), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // setPackage keeps the intent inside this app, and NEW_TASK
                                    // allows starting the activity from a non-activity context.
                                    Intent intent = new Intent("com.melrara.browser.download");
                                    intent.setPackage(context.getPackageName());
                                    intent.putExtra("target", 1);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            });
                } else {
                    ToastUtils.showToast(context, R.string.web_menu_save_web_fail);
                }
            }
        };
        // Without the inner web view nothing is saved and neither toast appears.
        if (webView.webView != null) {
            webView.webView.saveWebArchive(path, callback);
        }
    }

    @Override
    public final void onDenied() {
        // nothing to do
    }
}
