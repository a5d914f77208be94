/*
 * Shows a confirmation step for each download a web page starts, then queues the file with the
 * download manager. After storage permissions are granted, onDownloadStart works out a file name
 * and MIME type, shows a dialog with the name and size, and wires its buttons. The OK path may
 * insert a second dialog when a non-Wi-Fi network is connected and the WIFI_REQUIRED preference is
 * on. The fileName field is shared by the dialog, the download calls and onEvent, which replaces
 * it when an EventInfo with id 2018 arrives, so the name used is whatever the field holds at click
 * time. The handler registers with EventBus on construction and must be released with release() to
 * unregister.
 */
package com.melrara.browser.webcore;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elbebex.webviewsdk.webview_compats.IDownloadListener;
import com.melrara.browser.R;
import com.melrara.browser.activity.download.DownloadActivity;
import com.melrara.browser.activity.download.DownloadModifyNameActivity;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.utils.CommonUtils;
import com.melrara.browser.utils.PermissionUtils;
import com.melrara.framework.download.DownloadManager;
import com.melrara.framework.download.DownloadPrefs;
import com.melrara.framework.mime.MimeType;
import com.melrara.framework.mime.VideoMimeType;
import com.melrara.framework.mime.detect.MimeRegistry;
import com.melrara.framework.util.FileSizeUtils;
import com.melrara.framework.util.LogUtils;
import com.melrara.framework.util.ToastUtils;
import com.melrara.framework.util.TouchAreaUtils;

import java.io.File;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class DownloadConfirmHandler implements IDownloadListener {
    /**
     * Cast to Activity in onDownloadStart, so it must be an Activity; set to null by release(),
     * after which download callbacks return at once.
     */
    Context context;
    /**
     * Reassigned each time a confirm dialog is shown; onEvent reads it to update the displayed
     * name, so it always refers to the most recent dialog.
     */
    AlertDialog confirmDialog;
    /**
     * Prompt about downloading over a non-Wi-Fi network; assigned just before show() and dismissed
     * by its own buttons.
     */
    AlertDialog dataNetworkDialog;
    /**
     * Name the download will be saved under; written by onDownloadStart and onEvent, and read when
     * a button is clicked.
     */
    String fileName;

    /**
     * Registers at once, so this object receives EventInfo posts until release() is called.
     */
    public DownloadConfirmHandler(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
    }

    /**
     * Call when the owner is done; until it unregisters, EventBus keeps a reference to this
     * handler and its context.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        this.context = null;
    }

    @Override
    public void onDownloadStart(final String url, String userAgent,
                                final String contentDisposition, final String mimeType,
                                final long contentLength) {

        // Skips downloads reported after release() or while the activity is finishing, when no
        // dialog could be shown.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }

        LogUtils.logDebug(url);
        LogUtils.logDebug(userAgent);
        LogUtils.logDebug(contentDisposition);
        LogUtils.logDebug(mimeType);
        LogUtils.logDebug("contentLength " + contentLength);
        // The dialog and the download only start from onGranted; if the permissions are denied,
        // onDenied does nothing and the download is dropped.
        PermissionUtils.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                DownloadManager downloadManager = DownloadManager.getInstance();
                // The file name in contentDisposition is the first name tried. If it is empty, the
                // last URL path segment is used, e.g. "/a/b/file.apk" gives "file.apk". A path
                // ending in "/" gives "", which falls through to getFilename.
                String finalFileName = DownloadManager.parseContentDisposition(contentDisposition);
                if (TextUtils.isEmpty(finalFileName)) {
                    String path = Uri.parse(url).getPath();
                    if (!TextUtils.isEmpty(path) && path.lastIndexOf(File.separator) != -1) {
                        finalFileName = path.substring(path.lastIndexOf(File.separator) + 1);
                    }
                }

                // DownloadManager.getFilename is used only when both the header and the URL path
                // left the name empty.
                fileName = TextUtils.isEmpty(finalFileName) ? DownloadManager.getFilename(url, contentDisposition) : finalFileName;
                LogUtils.logDebug("fileName " + fileName);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View view = LayoutInflater.from(context).inflate(R.layout.download_confirm_dialog, null, false);
                builder.setView(view);
                TextView tvFileName = view.findViewById(R.id.download_name);
                tvFileName.setText(fileName);


                // The registry combines the server's MIME type with the file name to pick the MIME
                // string passed to every download call below; type is looked up the same way and
                // only supplies the label shown on the rename screen.
                String mime = MimeRegistry.SingletonHolder.getInstance().getMime(mimeType, fileName);

                final String finalMime = mime;
                final MimeType type = MimeRegistry.SingletonHolder.getInstance().findTypeByFileName(mimeType, fileName);

                LogUtils.logDebug("origin mime " + mimeType);
                LogUtils.logDebug("file   name " + fileName);
                LogUtils.logDebug("parse  mime " + mime);


                TextView tvDownloadSize = view.findViewById(R.id.download_size);


                // A length of zero or below, meaning no size was reported, hides the size text;
                // INVISIBLE rather than GONE keeps the dialog layout unchanged.
                if (contentLength > 0) {
                    tvDownloadSize.setText(context.getString(R.string.download_size, FileSizeUtils.formatSize(contentLength)));
                } else {
                    tvDownloadSize.setVisibility(View.INVISIBLE);
                }

                confirmDialog = builder.create();
                confirmDialog.show();
                // Applied after show(), once the dialog window exists.
                CommonUtils.setDialogLayout(confirmDialog);
                EventReporter.trackEvent("lsbr_dl_pop");

                View cancel = view.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                // Opens the rename screen with the current name and the type label; the new name
                // comes back through onEvent, not through an activity result.
                View modifyName = view.findViewById(R.id.modify_name);
                modifyName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventReporter.trackEvent("lsbr_dl_editname");
                        Intent intent = new Intent(context, DownloadModifyNameActivity.class);
                        intent.putExtra("ORIGIN_NAME_TAG", fileName);
                        intent.putExtra("TYPE_NAME", context.getString(type.nameRes));
                        context.startActivity(intent);
                    }
                });
                TouchAreaUtils.expandTouchArea(modifyName);
                View ok = view.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        confirmDialog.dismiss();

                        // The extra prompt appears only when all three hold: the preference is
                        // true (its default when unset), a network is connected, and that network
                        // is not Wi-Fi. Offline or on Wi-Fi, the else branch starts the download
                        // right away.
                        if (DownloadPrefs.getBoolean(context, "WIFI_REQUIRED", true)
                                && isNetworkConnected(context) && FileDownloadUtils.isNetworkNotOnWifiType()) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            // Snapshot of the name when the prompt opens; the cancel toast uses
                            // it, while both download calls read the fileName field.
                            final String finalFileName = fileName;
                            DownloadPrefs.getDefaultDownloadPath(downloadManager.context);
                            View view = LayoutInflater.from(context).inflate(R.layout.download_data_network_dialog, null, false);
                            builder.setView(view);
                            TextView textMessage = view.findViewById(R.id.message);
                            textMessage.setText(contentLength > 0
                                    ? context.getString(R.string.tips_data_network_message_with_size, FileSizeUtils.formatSize(contentLength))
                                    : context.getString(R.string.tips_data_network_message_without_size));

                            // Ticking the box and then choosing OK stores WIFI_REQUIRED as false,
                            // so later downloads skip this prompt; tapping the label beside the
                            // box toggles it too.
                            final CheckBox checkBox = view.findViewById(R.id.cb_not_alert);
                            TouchAreaUtils.expandTouchArea(checkBox);
                            View tvNotAlert = view.findViewById(R.id.tv_not_alert);
                            tvNotAlert.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checkBox.setChecked(!checkBox.isChecked());
                                }
                            });
                            View cancel = view.findViewById(R.id.cancel);
                            // The cancel button still queues the download, passing true as the
                            // last argument where the OK path passes false, and then only shows a
                            // toast.
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dataNetworkDialog.dismiss();
                                    DownloadManager manager = DownloadManager.getInstance();
                                    manager.downloadToDirectory(url,
                                            fileName,
                                            DownloadPrefs.getDefaultDownloadPath(manager.context),
                                            finalMime, true);
                                    ToastUtils.showToast(context, context.getString(R.string.app_video_add_task, finalFileName));
                                }
                            });
                            View ok = view.findViewById(R.id.ok);
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dataNetworkDialog.dismiss();
                                    // The preference is written only on OK, so a ticked box
                                    // followed by cancel changes nothing.
                                    if (checkBox.isChecked()) {
                                        DownloadPrefs.putBoolean(context, "WIFI_REQUIRED", false);
                                    }
                                    DownloadManager manager = DownloadManager.getInstance();
                                    manager.downloadToDirectory(url,
                                            fileName,
                                            DownloadPrefs.getDefaultDownloadPath(manager.context),
                                            finalMime, false);
                                    // The matched type decides the feedback: a video type gets a
                                    // plain toast plus a clickable toast that opens
                                    // DownloadActivity, while any other type, or no match, opens
                                    // DownloadActivity directly.
                                    MimeType downMime = MimeRegistry.SingletonHolder.getInstance().matchType(finalMime, null);
                                    if (downMime != null && downMime instanceof VideoMimeType) {
                                        ToastUtils.showToast(context, String.format(context.getString(R.string.app_video_downloading), fileName));
                                        ToastUtils.showClickToast(context, String.format(context.getString(R.string.app_video_downloading), fileName), context.getString(R.string.app_click_to_view), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                context.startActivity(new Intent(context, DownloadActivity.class));
                                            }
                                        });
                                    } else {
                                        context.startActivity(new Intent(context, DownloadActivity.class));
                                    }
                                }
                            });
                            dataNetworkDialog = builder.create();
                            dataNetworkDialog.show();
                            CommonUtils.setDialogLayout(dataNetworkDialog);
                        } else {
                            // Same download and feedback as the OK button of the network prompt,
                            // used when no prompt is needed.
                            DownloadPrefs.getDefaultDownloadPath(downloadManager.context);
                            DownloadManager manager = DownloadManager.getInstance();
                            manager.downloadToDirectory(url,
                                    fileName,
                                    DownloadPrefs.getDefaultDownloadPath(manager.context),
                                    finalMime, false);
                            MimeType downMime = MimeRegistry.SingletonHolder.getInstance().matchType(finalMime, null);
                            if (downMime != null && downMime instanceof VideoMimeType) {
                                ToastUtils.showToast(context, String.format(context.getString(R.string.app_video_downloading), fileName));
                                ToastUtils.showClickToast(context, String.format(context.getString(R.string.app_video_downloading), fileName), context.getString(R.string.app_click_to_view), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        context.startActivity(new Intent(context, DownloadActivity.class));
                                    }
                                });

                            } else {
                                context.startActivity(new Intent(context, DownloadActivity.class));
                            }
                        }
                    }
                });
            }

            @Override
            public void onDenied() {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventInfo eventInfo) {
        // Only id 2018 carries a new file name; its message replaces fileName and the name text in
        // the last confirm dialog, on the main thread as the subscription requires.
        if (eventInfo.getId() == 2018) {
            fileName = eventInfo.getMsg();
            TextView tvFileName = confirmDialog.findViewById(R.id.download_name);
            tvFileName.setText(fileName);
        }
    }

    /**
     * True only when an active network exists and reports itself connected, so the non-Wi-Fi
     * prompt is not shown while offline.
     */
    private static boolean isNetworkConnected(Context context) {
        android.net.NetworkInfo info = ((android.net.ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
