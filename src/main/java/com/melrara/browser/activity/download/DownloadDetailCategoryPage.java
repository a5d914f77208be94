/*
 * Shows a list of download tasks with an icon, size, status and date for each, either all
 * completed tasks or only those of one MIME type class, plus a delete mode with per-row
 * checkboxes. reloadTasks fetches the list from DownloadManager and swaps it into the adapter, and
 * refreshEmptyState switches between the list and the empty view. Both run in initView, in
 * onResume, on each completed download and after a confirmed delete. Selection is kept in each
 * DownloadTask's enabled flag, which the row checkboxes, getSelectedCount, the delete button label
 * and the delete dialog all share. taskClass, defaultIconProvider and the two listeners are read
 * from fields the host can set, and taskClass must be set before initView to affect the first
 * load.
 */
package com.melrara.browser.activity.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melrara.browser.R;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.utils.CommonUtils;
import com.melrara.browser.utils.ImageLoadUtils;
import com.melrara.framework.download.DownloadCallback;
import com.melrara.framework.download.DownloadManager;
import com.melrara.framework.download.db.DownloadTask;
import com.melrara.framework.mime.MimeType;
import com.melrara.framework.mime.detect.MimeRegistry;
import com.melrara.framework.util.FileIntentFactory;
import com.melrara.framework.util.FileSizeUtils;
import com.melrara.framework.util.LogUtils;
import com.melrara.framework.util.PackageUtils;
import com.melrara.framework.util.TouchAreaUtils;
import com.melrara.framework.util.ToastUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载子列表页
 */
public class DownloadDetailCategoryPage extends BaseFragment {

    @Bind(R.id.downloaded_recyclerview)
    RecyclerView mDownloadedRecyclerView;
    @Bind(R.id.empty_view)
    LinearLayout emptyView;
    @Bind(R.id.delete_container)
    LinearLayout mDeleteContainer;
    @Bind(R.id.downloaded_delete)
    TextView mDownloadedDelete;

    // 任务监听器
    private DownloadCallback downloadListener;
    // 数据源
    private List<DownloadTask> downloadTasks = new ArrayList<>();
    // 适配器
    private TaskAdapter adapter;
    /**
     * Read by the adapter on every bind to show or hide the checkboxes. Row clicks also read it to
     * decide between toggling selection and opening the file.
     */
    boolean deleteMode;
    /**
     * Optional; every call on it is null-checked.
     */
    DeleteModeListener deleteModeListener;
    /**
     * Optional; reloadTasks gives it the list size on each reload, and 0 when the manager returns
     * null.
     */
    DownloadCountListener countListener;

    /**
     * When null, the page lists all completed tasks and never shows the empty view. When set, it
     * lists only tasks of that class.
     */
    Class<? extends MimeType> taskClass;

    @Override
    public int getLayoutId() {
        return R.layout.downloaded_detail_category_layout;
    }

    /**
     * When set, its iconRes is used for every row in place of the icon matched from the task's
     * MIME type.
     */
    MimeType defaultIconProvider;

    @Override
    public void initView(View view) {
        mDownloadedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        //注册完成监听
        downloadListener = new TaskListener();
        // This registration is undone in onDestroy. Until then, each completed download reloads
        // the list.
        DownloadManager.getInstance().addListener(downloadListener);

        reloadTasks();

        refreshEmptyState();
    }

    /**
     * The adapter is created only once. Later calls replace its list reference and notify it, so
     * rows always bind from the newest list the manager returned.
     */
    final void reloadTasks() {
        downloadTasks = taskClass == null ? DownloadManager.getInstance().getCompletedTasks() :
                DownloadManager.getInstance().<DownloadTask>getTasks(taskClass);
        LogUtils.logDebug("mDownloadingTasks size " + (downloadTasks == null ? 0 : downloadTasks.size()));
        if (adapter == null) {
            adapter = new TaskAdapter(getContext(), downloadTasks);
            mDownloadedRecyclerView.setAdapter(adapter);
        } else {
            adapter.tasks = downloadTasks;
            adapter.notifyDataSetChanged();
        }

        if (countListener != null)
            countListener.onCountChanged(downloadTasks != null ? downloadTasks.size() : 0);
    }

    /**
     * Example: an empty list with taskClass null hides both the list and the empty view; with
     * taskClass set, the empty view is shown. An emptied list also ends delete mode.
     */
    final void refreshEmptyState() {
        final boolean emptyList = downloadTasks == null || downloadTasks.size() == 0;
        mDownloadedRecyclerView.setVisibility(emptyList ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(emptyList && taskClass != null ? View.VISIBLE : View.GONE);
        if(deleteMode && emptyList){
            setDeleteMode(false);
        }
    }

    /**
     * This is called from outside the page. The all=true flag lets the dialog skip the check for a
     * selection, but an empty list is still refused here first.
     */
    public void onDeleteAllClick(){
        LogUtils.logDebug("onDeleteAllClick");
        if(downloadTasks==null || downloadTasks.size() == 0) {
            ToastUtils.showToast(getContext(),R.string.app_download_no_files);
            return;
        }
        showDeleteDialog(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The delete button opens the dialog for the selected rows only. The finish button leaves
     * delete mode, which also clears every selection.
     */
    @OnClick({R.id.downloaded_delete, R.id.downloaded_delete_finish})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.downloaded_delete:
                showDeleteDialog(false);
                break;
            case R.id.downloaded_delete_finish:
                setDeleteMode(false);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消注册
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up downloads that changed while the page was hidden.
        // Resetting delete mode means selections never survive a pause.
        reloadTasks();
        refreshEmptyState();
        setDeleteMode(false);
    }

    /**
     * Clears every task's enabled flag both when entering and when leaving, so a long press always
     * starts with nothing selected. adapter must already exist, so initView has to have run. The
     * host is notified even when the mode does not change.
     */
    private void setDeleteMode(boolean flag) {
        this.deleteMode = flag;
        mDeleteContainer.setVisibility(flag ? View.VISIBLE : View.GONE);
        if (downloadTasks != null) {
            for (DownloadTask task : downloadTasks) {
                task.enabled = false;
            }
        }
        updateDeleteButton();
        adapter.notifyDataSetChanged();
        if(deleteModeListener!=null){
            deleteModeListener.onDeleteModeChanged(flag);
        }
    }

    private void showDeleteDialog(final boolean all) {
        // Taken before the dialog is built, so the title shows the count at the moment it opens.
        // For example, 3 selected rows give the select title formatted with 3.
        final int count = getSelectedCount();
        if (!all && count == 0) {
            ToastUtils.showToast(getContext(), R.string.app_download_delete_empty);
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.download_delete_confirm_dialog,
                null, false);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        CommonUtils.setDialogLayout(dialog);
        // The event name depends on whether the dialog covers all tasks or only the selection.
        EventReporter.trackEvent(all ? "lsbr_dl_dallfpop" : "lsbr_dl_dfile");
        final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.cb_delete_select);
        // Tapping the label next to the checkbox also toggles it, so the whole row of the dialog
        // acts as the checkbox.
        TouchAreaUtils.expandTouchArea(checkBox);
        View deleteSelect = dialogView.findViewById(R.id.tv_delete_select);
        deleteSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        TextView title = (TextView) dialogView.findViewById(R.id.delete_title);
        title.setText(all ? getString(R.string.tips_body_delete_dialog_title) :
                getString(R.string.tips_body_delete_select_dialog_title, count));

        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read only when OK is pressed. Its state is passed as deleteTask's third
                // argument, together with the task's path.
                boolean delFile = ((CheckBox) dialogView.findViewById(R.id.cb_delete_select)).isChecked();
                DownloadManager manager = DownloadManager.getInstance();
                // With all=true every task in the current list is deleted. Otherwise only tasks
                // whose enabled flag is set are deleted.
                for (DownloadTask task : downloadTasks) {
                    if (all || task.enabled) {
                        manager.deleteTask(task.downloadId, task.path, delFile);
                    }
                }
                ToastUtils.showToast(getContext(), R.string.app_download_delete_success);
                // The order matters. The reload drops the deleted tasks, the empty-state check may
                // already leave delete mode, setDeleteMode then clears the flags and notifies the
                // host, and onDeleteFinished comes last.
                reloadTasks();
                refreshEmptyState();
                setDeleteMode(false);
                dialog.dismiss();
                if(deleteModeListener!=null){
                    deleteModeListener.onDeleteFinished();
                }
            }
        });

    }

    /**
     * Counts the shared enabled flags; a null list counts as 0.
     */
    private int getSelectedCount() {
        int count = 0;
        if (downloadTasks == null) {
            return count;
        }
        for (DownloadTask task : downloadTasks) {
            if (task.enabled) {
                count++;
            }
        }
        return count;
    }

    /**
     * With 0 selected the button shows the plain label; with 2 selected it shows the count form
     * formatted with 2. Called after every selection change.
     */
    final void updateDeleteButton() {
        int count = getSelectedCount();
        if (count == 0) {
            mDownloadedDelete.setText(getContext().getString(R.string.download_delete));
        } else {
            mDownloadedDelete.setText(getContext().getString(R.string.download_delete_with_count, count));
        }
    }

    /**
     * Only onCompleted does anything: it reloads the list and refreshes the empty state. The other
     * callbacks are empty, so progress, pause and error events do not change the list.
     */
    final class TaskListener extends DownloadCallback {
        @Override
        public void onCompleted(BaseDownloadTask task) {
            LogUtils.logDebug("completed " + task.getFilename());
            reloadTasks();
            refreshEmptyState();
        }

        @Override
        public void onPending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void onProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void onError(BaseDownloadTask task) {
        }

        @Override
        public void onPaused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void onWarn(BaseDownloadTask task) {
        }
    }

    /**
     * Looks up a row's views once when the row is inflated, so later binds reuse them.
     */
    static final class TaskViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
        TextView status;
        CheckBox checkBox;
        TextView time;

        public TaskViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.download_icon);
            name = (TextView) itemView.findViewById(R.id.download_name);
            size = (TextView) itemView.findViewById(R.id.download_size);
            status = (TextView) itemView.findViewById(R.id.download_status);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_delete_select);
            time = (TextView) itemView.findViewById(R.id.download_time);
        }
    }

    /**
     * reloadTasks replaces the tasks field directly before notifying, so this adapter never copies
     * the list.
     */
    final class TaskAdapter extends RecyclerView.Adapter {
        Context context;
        List<DownloadTask> tasks;

        TaskAdapter(Context context, List<DownloadTask> tasks) {
            this.context = context;
            this.tasks = tasks;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TaskViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.downloaded_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final TaskViewHolder viewHolder = (TaskViewHolder) holder;
            final DownloadTask model = tasks.get(position);
            viewHolder.name.setText(model.name);
            viewHolder.size.setText(FileSizeUtils.getPathSize(model.getFilePath()));
            // The model is stored as the checkbox's tag so that one shared listener can tell which
            // task was tapped.
            viewHolder.checkBox.setTag(model);
            viewHolder.checkBox.setVisibility(deleteMode? View.VISIBLE : View.GONE);
            // Rows are recycled, so the checked state is set from the task's enabled flag on every
            // bind rather than kept by the view.
            viewHolder.checkBox.setChecked(model.enabled);
            LogUtils.logDebug("model name " + model.name + " select " +model.enabled );
            viewHolder.checkBox.setOnClickListener(mDeleteCheckedChangeListener);
            if(deleteMode) {
                TouchAreaUtils.expandTouchArea(viewHolder.checkBox);
            }
            // A long press on any row enters delete mode.
            viewHolder.itemView.setOnLongClickListener(mDeleteLongClickListener);
            LogUtils.logDebug("createTime "+model.createTime);
            // A negative createTime hides the date. Otherwise the value is multiplied by 1000 and
            // formatted as milliseconds, so 1500 becomes 1,500,000 before being formatted as
            // yyyy-MM-dd.
            if (model.createTime<0){
                viewHolder.time.setVisibility(View.GONE);
            } else {
                viewHolder.time.setVisibility(View.VISIBLE);
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                viewHolder.time.setText(context.getString(R.string.download_time, sdf.format(model.createTime*1000)));
            }
                String packageName = model.packageName;
                LogUtils.logDebug("packageName "+ packageName);
                // A non-empty packageName marks an APK row. If the package is not installed, the
                // status is "not installed" and the icon comes from the APK file. If it is
                // installed, the version codes decide: APK 5 against installed 7 shows
                // "installed", while APK 8 against 7 shows "not installed". The icon is kept in
                // payload as PNG bytes, so it is decoded only while payload is still null.
                if (!TextUtils.isEmpty(packageName)) {
                    if (!PackageUtils.isPackageInstalled(context, packageName)) {
                        viewHolder.status.setText(context.getString(R.string.download_not_installed));
                        if(model.payload == null) {
                            Bitmap bitmap = PackageUtils.getApkIcon(getContext(), model.getFilePath());
                            model.payload = bitmap != null ? PackageUtils.toPngBytes(bitmap) : null;
                        }
                    } else {
                        int installedVersion = PackageUtils.getInstalledVersionCode(context, packageName);
                        int apkVersion = PackageUtils.getApkVersionCode(context, model.getFilePath());
                        viewHolder.status.setText(context.getString(apkVersion <= installedVersion ?
                                R.string.download_installed : R.string.download_not_installed));
                        if(model.payload == null) {
                            Bitmap bitmap = PackageUtils.getAppIcon(getContext(), packageName);
                            model.payload = bitmap != null ? PackageUtils.toPngBytes(bitmap) : null;
                        }
                    }
                    // When payload is null, the MIME or default icon resource is passed to
                    // loadImage as well.
                    ImageLoadUtils.loadImage(viewHolder.icon, model.payload, getIconResource(model));
                } else {
                    // Rows that are not APKs always show the downloaded status and the resource
                    // icon.
                    viewHolder.status.setText(context.getString(R.string.downloaded));
                    viewHolder.icon.setImageResource(getIconResource(model));
                }
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadTask m = tasks.get(position);
                        // In delete mode, tapping the row toggles the same flag that the checkbox
                        // toggles, then updates the button label.
                        if (deleteMode) {
                            viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
                            m.enabled = viewHolder.checkBox.isChecked();
                            updateDeleteButton();
                        } else {
                            String packageName = m.packageName;
                            // A row with no package opens its file through an intent. Any failure
                            // to start the intent is logged and shown as a toast instead of being
                            // thrown.
                            if (TextUtils.isEmpty(packageName)) {
                                try {
                                    context.startActivity(FileIntentFactory.createOpenIntent(context
                                            , m.getFilePath()));
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                    ToastUtils.showToast(context, R.string.app_open_fail);
                                }
                                return;
                            }
                            // The choice between install and launch follows the status text set
                            // during bind. An APK that is not newer than the installed app is
                            // therefore launched, not reinstalled.
                            if (viewHolder.status.getText().equals(context.getString(R.string.download_not_installed))) {
                                PackageUtils.installApk(context, m.getFilePath());
                            } else if (context != null && !TextUtils.isEmpty(packageName)
                                    && PackageUtils.isPackageInstalled(context, packageName)) {
                                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                                // 没有启动页的应用无法打开
                                if (launchIntent != null) {
                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(launchIntent);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public int getItemCount () {
                // A null list shows no rows.
                return tasks == null ? 0 : tasks.size();
            }

            /**
             * Fires after the checkbox has toggled its own checked state. The task's flag is
             * flipped to match, and the button label is updated.
             */
            View.OnClickListener mDeleteCheckedChangeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() == null) {
                        return;
                    }
                    final DownloadTask m = (DownloadTask) v.getTag();
                    if (m == null) {
                        return;
                    }
                    LogUtils.logDebug("mDeleteCheckedChangeListener model name " + m.name + " select "+m.enabled);
                    m.enabled = !m.enabled;
                    DownloadDetailCategoryPage.this.updateDeleteButton();
                }
            };

            /**
             * Returns false, so the press is reported as not consumed.
             */
            View.OnLongClickListener mDeleteLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DownloadDetailCategoryPage.this.setDeleteMode(true);
                    return false;
                }
            };
        }
    
        /**
         * Gets the list size after each reloadTasks.
         */
        interface DownloadCountListener {
            void onCountChanged(int count);
        }

    /**
     * onDeleteModeChanged fires on every setDeleteMode call, even when the mode stays off.
     * onDeleteFinished fires only after a confirmed delete.
     */
    interface DeleteModeListener {
        void onDeleteModeChanged(boolean deleted);
        void onDeleteFinished();
    }


    /**
     * defaultIconProvider wins when set. Otherwise the MIME registry matches model.mime, with null
     * as the second argument.
     */
    private int getIconResource(DownloadTask model) {
        return defaultIconProvider == null ? MimeRegistry.SingletonHolder.getInstance().matchType(model.mime, null).iconRes :
                defaultIconProvider.iconRes;
    }

}
