/*
 * Shows the unfinished downloads in a list, keeps each row's size, progress, speed and status
 * current, and lets the user pause, continue and delete tasks. initView registers a weakly held
 * progress listener with DownloadManager and loads the tasks through refreshTasks, which creates
 * the adapter on its first call; onDestroy removes that listener. The page and its adapter share
 * one tasks list, and the enabled flag on each DownloadTask records its delete selection, read by
 * countSelected, the delete button label and the confirm dialog. Listener callbacks find a row by
 * URL and redraw it through TaskViewHolder.bindTask, whose status code picks the label, background
 * and status text.
 */
package com.melrara.browser.activity.download;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melrara.browser.R;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.utils.CommonUtils;
import com.melrara.framework.download.DownloadCallback;
import com.melrara.framework.download.DownloadManager;
import com.melrara.framework.download.DownloadPrefs;
import com.melrara.framework.download.db.DownloadTask;
import com.melrara.framework.mime.detect.MimeRegistry;
import com.melrara.framework.util.FileSizeUtils;
import com.melrara.framework.util.LogUtils;
import com.melrara.framework.util.ToastUtils;
import com.melrara.framework.util.TouchAreaUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * 未下载完成的下载任务列表
 */
public class DownloadingPage extends BaseFragment {

    /**
     * Unfinished tasks from DownloadManager; may be null, which the counting and empty-state paths
     * treat as an empty list. After refreshTasks the adapter holds this same reference.
     */
    List<DownloadTask> tasks;
    @Bind(R.id.downloading_recyclerview)
    RecyclerView mDownloadingRecyclerView;
    @Bind(R.id.empty_view)
    LinearLayout emptyView;
    @Bind(R.id.delete_container)
    LinearLayout mDeleteContainer;
    @Bind(R.id.downloading_delete)
    TextView mDownloadingDelete;
    @Bind(R.id.downloading_delete_finish)
    TextView mDownloadingDeleteFinish;

    /**
     * True while rows show their selection checkboxes and the delete bar is visible.
     */
    boolean deleteMode;

    /**
     * Kept so onDestroy can remove the same instance that initView registered.
     */
    private DownloadCallback progressListener;

    private DownloadAdapter adapter;

    /**
     * Entering or leaving delete mode clears every selection. This way no earlier choice survives
     * into the next delete. The full notify redraws the checkbox visibility on every row.
     * A null list has no selections to clear.
     */
    void setDeleteMode(boolean mode) {
        deleteMode = mode;
        mDeleteContainer.setVisibility(mode ? View.VISIBLE : View.GONE);
        if (tasks != null) {
            for (DownloadTask model : tasks) {
                model.enabled = false;
            }
        }
        updateDeleteButtonText();
        // adapter must already exist, so this can only run after refreshTasks has created it, as
        // initView does before anything else calls here.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the list when at least one task exists and the empty view otherwise, e.g. a null list
     * or size 0 hides the RecyclerView. With no task left, delete mode is ended too, since nothing
     * remains to select.
     */
    private void updateEmptyState() {
        boolean hasTask = tasks != null && tasks.size() != 0;
        mDownloadingRecyclerView.setVisibility(hasTask ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(hasTask ? View.GONE : View.VISIBLE);
        if (deleteMode && hasTask == false) {
            setDeleteMode(false);
        }
    }

    /**
     * Receives DownloadManager callbacks and redraws the matching row. It holds the page through a
     * WeakReference, so being registered does not keep the page from being collected; each
     * callback returns early when findHolder finds no row.
     */
    static final class DownloadProgressListener extends DownloadCallback {

        private WeakReference<DownloadingPage> pageRef;

        public DownloadProgressListener(DownloadingPage page) {
            pageRef = new WeakReference<>(page);
        }

        /**
         * Locates the first task whose url equals the callback task's URL, then asks RecyclerView
         * for the holder at that adapter position. Returns null when the page is gone, its list
         * view is unset, no task matches, or the row is not currently laid out, e.g. scrolled off
         * screen; such rows get fresh values from onBindViewHolder when they are bound again.
         */
        private TaskViewHolder findHolder(BaseDownloadTask task) {
            if (null == pageRef.get() || null == pageRef.get().mDownloadingRecyclerView) {
                return null;
            }
            int pos = -1;
            String url = task.getUrl();
            int index = 0;
            for (DownloadTask tmp : pageRef.get().tasks) {
                if (TextUtils.equals(tmp.url, url)) {
                    pos = index;
                    break;
                }
                index++;
            }
            if (pos < 0) {
                return null;
            }
            return (TaskViewHolder) pageRef.get().mDownloadingRecyclerView.findViewHolderForAdapterPosition(pos);
        }

        @Override
        public final void onPending(BaseDownloadTask task, int soFar, int total) {
            LogUtils.logDebug("pending");
            TaskViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            // Status 1 is drawn as waiting with a pause label; -1 hides the speed line.
            holder.bindTask(1, soFar, total, -1);
        }

        @Override
        public final void onProgress(BaseDownloadTask task, int soFar, int total) {
            LogUtils.logDebug("progress soFar " + soFar);
            Log.e("AAA", "url" + task.getUrl() + ", progress id " + task.getId() + " path " + task.getPath());
            TaskViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            LogUtils.logDebug("progress holder is not null ");
            // Status 3 is drawn as downloading. task.getSpeed() becomes the speed, so the speed line
            // shows whenever it is zero or more.
            holder.bindTask(3, soFar, total, task.getSpeed());
        }

        @Override
        public final void onCompleted(BaseDownloadTask task) {
            LogUtils.logDebug("completed");
            TaskViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            // The finished row is redrawn with its final sizes before the task leaves the list.
            holder.bindTask(3, task.getSmallFileSoFarBytes(), task.getSmallFileTotalBytes(), -1);

            DownloadTask removed = null;
            String url = task.getUrl();
            // Removes every entry with this URL, not just the first one findHolder matched.
            Iterator<DownloadTask> iter = pageRef.get().tasks.iterator();
            while (iter.hasNext()) {
                DownloadTask tmp = iter.next();
                if (TextUtils.equals(tmp.url, url)) {
                    iter.remove();
                    removed = tmp;
                }
            }
            if (removed != null) {
                // refreshTasks reloads the list from DownloadManager and redraws the adapter, so
                // positions used by later lookups match the new list.
                pageRef.get().refreshTasks();
            }
            pageRef.get().updateDeleteButtonText();
            boolean deleting = pageRef.get().deleteMode;
            boolean moreThanOneItem = pageRef.get().tasks != null && pageRef.get().tasks.size() > 1;
            // Delete mode ends once at most one task remains; updateEmptyState then shows the
            // empty view if none is left.
            if (deleting && moreThanOneItem == false) {
                pageRef.get().setDeleteMode(false);
            }
            pageRef.get().updateEmptyState();
        }

        @Override
        public final void onPaused(BaseDownloadTask task, int soFar, int total) {
            LogUtils.logDebug("paused");
            TaskViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            // -2 is drawn as paused: resume label, resume background, no speed line.
            holder.bindTask(-2, soFar, total, -1);
        }

        @Override
        public final void onWarn(BaseDownloadTask task) {
            LogUtils.logDebug("warn");
            TaskViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            // A warning redraws the row as downloading with the small-file byte counts and no
            // speed line.
            holder.bindTask(3, task.getSmallFileSoFarBytes(), task.getSmallFileTotalBytes(), -1);
        }

        @Override
        public final void onError(BaseDownloadTask task) {
            LogUtils.logDebug("error");
            TaskViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            // An error uses the large-file byte counts; bindTask shows the error text in the error
            // color with a resume label, so the next tap on the action button continues the task.
            holder.bindTask(-1, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes(), -1);
        }
    }

    /**
     * Reloads the unfinished tasks. The first call creates the adapter and attaches it; later
     * calls hand the new list to the same adapter and redraw every row, so the page's tasks and
     * adapter.tasks stay one reference.
     */
    private void refreshTasks() {
        DownloadManager dm = DownloadManager.getInstance();
        tasks = dm.getUnfinishedTasks();
        LogUtils.logDebug("mDownloadingTasks size " + (tasks == null ? 0 : tasks.size()));
        if (adapter == null) {
            adapter = new DownloadAdapter(tasks);
            mDownloadingRecyclerView.setAdapter(adapter);
        } else {
            adapter.tasks = tasks;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null list counts as no selection.
     */
    private int countSelected() {
        int count = 0;
        if (tasks == null) {
            return count;
        }
        for (DownloadTask model : tasks) {
            if (model.enabled) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Shows the plain delete label with no selection and the counted label otherwise, e.g. two
     * selected tasks format download_delete_with_count with 2.
     */
    final void updateDeleteButtonText() {
        int count = countSelected();
        if (count == 0) {
            mDownloadingDelete.setText(getContext().getString(R.string.download_delete));
        } else {
            mDownloadingDelete.setText(getContext().getString(R.string.download_delete_with_count, count));
        }
    }

    /**
     * Draws one row per entry of its own tasks reference, which refreshTasks keeps equal to the
     * page's list. The three listener fields are created once per adapter and shared by all rows;
     * the row click listener is made anew on each bind because it captures that row's holder and
     * task.
     */
    final class DownloadAdapter extends RecyclerView.Adapter {

        List<DownloadTask> tasks;

        public DownloadAdapter(List<DownloadTask> tasks) {
            this.tasks = tasks;
        }

        /**
         * Handles the action button, whose tag is the row's TaskViewHolder. The button's current
         * label decides the action: the pause label pauses the download by holder.taskId, and any
         * other label, such as resume or install, continues it. Example: a row bound with status 3
         * shows pause, so a tap pauses it; a row bound with -2 shows resume, so a tap starts it
         * again.
         */
        private View.OnClickListener actionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == view.getTag()) {
                    return;
                }

                TaskViewHolder holder = (TaskViewHolder) view.getTag();
                boolean isPause = ((TextView)view).getText().equals(view.getResources().getString(R.string.pause));
                String eventname;
                if (isPause) {
                    eventname = "lsbr_dl_pause";
                    DownloadManager dm = DownloadManager.getInstance();
                    dm.downloader.pause(holder.taskId);
                } else {
                    eventname = "lsbr_dl_continue";
                    // holder.position is the position from the row's last bind in
                    // onBindViewHolder.
                    DownloadTask task = tasks.get(holder.position);
                    if (task.isDirectory) {
                        DownloadManager dm = DownloadManager.getInstance();
                        String url = task.url;
                        String name = task.name;
                        String mime = task.mime;
                        // A directory task starts again through downloadInternal only when
                        // checkArgs accepts it and the name is non-empty. Otherwise nothing
                        // starts, but the continue event is still reported.
                        if (dm.checkArgs(url, name, null) && !TextUtils.isEmpty(name)) {
                            dm.downloadInternal(url, name, DownloadPrefs.getDefaultDownloadPath(dm.context), true, mime,
                                    false, null);
                        }
                    } else {
                        DownloadManager dm = DownloadManager.getInstance();
                        // A file task is restarted with its stored url, path and mime.
                        dm.downloadToFile(task.url, task.path, task.mime, false, null);
                    }
                }
                EventReporter.trackEvent(eventname);
            }
        };

        /**
         * Handles taps on a row's checkbox, whose tag is its DownloadTask; flipping enabled
         * mirrors the checkbox's own toggle, and the delete button label is then recounted.
         */
        private View.OnClickListener deleteCheckListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == view.getTag()) {
                    return;
                }
                DownloadTask model = (DownloadTask) view.getTag();
                if (model == null) {
                    return;
                }
                LogUtils.logDebug("mDeleteCheckedChangeListener model name " + model.name
                        + " select " + model.enabled);
                model.enabled = model.enabled == false;
                updateDeleteButtonText();
            }
        };

        /**
         * A long press on any row enters delete mode, which clears earlier selections; returning
         * false reports the long press as not consumed.
         */
        private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setDeleteMode(true);
                return false;
            }
        };

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.downloading_item, parent, false);
            TaskViewHolder vh = new TaskViewHolder(itemView);
            // Only the action listener is set here, once per holder; tags and the other listeners
            // depend on the position, so onBindViewHolder sets them on every bind.
            vh.actionButton.setOnClickListener(actionListener);
            return vh;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
            final TaskViewHolder holder = (TaskViewHolder) holder0;
            final DownloadTask task = tasks.get(position);
            // taskId and position are read back by actionListener when the button is tapped.
            holder.taskId = task.downloadId;
            holder.position = position;
            holder.actionButton.setTag(holder);
            holder.icon.setImageResource(MimeRegistry.SingletonHolder.getInstance().matchType(task.mime, null).iconRes);
            holder.nameView.setText(task.name);
            holder.actionButton.setEnabled(true);
            holder.checkBox.setOnClickListener(deleteCheckListener);
            holder.checkBox.setTag(task);
            // A recycled row takes its checkbox state from the task and its visibility from
            // deleteMode on every bind, so no state from the row's previous task remains.
            holder.checkBox.setChecked(task.enabled);
            holder.checkBox.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
            if (deleteMode) {
                TouchAreaUtils.expandTouchArea(holder.checkBox);
            }
            TouchAreaUtils.expandTouchArea(holder.actionButton);
            holder.itemView.setOnLongClickListener(longClickListener);
            DownloadManager.getInstance();
            // The status is read directly from FileDownloader by id and path, so a freshly bound
            // row reflects the downloader's current state rather than the last callback.
            byte status = FileDownloader.getImpl().getStatus(task.downloadId, task.path);
            long soFar;
            long total;
            long speed;
            File file = new File(task.path);
            // The row is drawn as empty, with zero sizes and no speed, when the status is none of
            // 1, 6 or 2 and neither task.path nor its temp path exists on disk.
            if (status != 1 && status != 6 && status != 2
                    && !file.exists() && !new File(FileDownloadUtils.getTempPath(task.path)).exists()) {
                soFar = 0;
                total = 0;
                speed = -1;
            } else {
                DownloadManager.getInstance();
                soFar = FileDownloader.getImpl().getSoFar(task.downloadId);
                DownloadManager.getInstance();
                total = FileDownloader.getImpl().getTotal(task.downloadId);
                // a running task with data on disk shows its speed
                speed = status == 3 ? 0 : -1;
            }
            holder.bindTask(status, soFar, total, speed);

            // In delete mode a tap anywhere on the row toggles its checkbox and copies the result
            // into task.enabled; outside delete mode the tap does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteMode == false) {
                        return;
                    }
                    holder.checkBox.setChecked(holder.checkBox.isChecked() == false);
                    task.enabled = holder.checkBox.isChecked();
                    updateDeleteButtonText();
                }
            });
        }

        @Override
        public final int getItemCount() {
            // A null list shows no rows.
            if (tasks == null) {
                return 0;
            }
            return tasks.size();
        }
    }

    /**
     * Holds one row's views. The field initializers run after super(itemView), so itemView is
     * already set when they call findViewById.
     */
    static final class TaskViewHolder extends RecyclerView.ViewHolder {

        ImageView icon = (ImageView) findViewById(R.id.download_icon);
        TextView nameView = (TextView) findViewById(R.id.download_name);
        private TextView sizeView = (TextView) findViewById(R.id.download_size);
        private TextView statusView = (TextView) findViewById(R.id.download_status);
        private ProgressBar progressBar = (ProgressBar) findViewById(R.id.download_progress);
        Button actionButton = (Button) findViewById(R.id.download_action);
        private TextView speedView = (TextView) findViewById(R.id.download_speed);
        CheckBox checkBox = (CheckBox) findViewById(R.id.cb_delete_select);

        int taskId;

        int position;

        public TaskViewHolder(View itemView) {
            super(itemView);
        }

        private View findViewById(int id) {
            return itemView.findViewById(id);
        }

        /**
         * Redraws a row from a status code and byte counts. Progress is curSize over totalSize as
         * a whole percent, truncated: 512 of 2048 gives 0.25 and so 25, and 999 of 1000 gives 99.
         * When either size is zero or less the bar is set to 0, which also avoids a division by
         * zero. speed goes to updateSpeed before the switch, so it applies whatever the status.
         */
        public final void bindTask(int statusCode, long curSize, long totalSize, long speed) {
            sizeView.setText(String.format("%s/%s", FileSizeUtils.formatSize(curSize),
                FileSizeUtils.formatSize(totalSize)));
            if (curSize > 0 && totalSize > 0) {
                float prog = (curSize) / ((float) totalSize);
                int progInt = (int)(prog * 100);
                progressBar.setProgress(progInt);
            } else {
                progressBar.setProgress(0);
            }

            LogUtils.logDebug("statusCode " + statusCode);
            updateSpeed(speed);
            // Codes 1, 2, 6, 10 and 11, and any code not listed, show waiting with a pause label;
            // 3 (downloading) and 5 (retrying) also keep the pause label; -1 and 0 show the error
            // text with resume and the retry background; -2 shows paused with the resume
            // background; 4 shows downloaded with the install label. The label matters beyond
            // display, because actionListener chooses pause or continue from it.
            switch (statusCode) {
                case 2:
                case 6:
                case 10:
                case 11:
                    actionButton.setText(R.string.pause);
                    setActionBackground(0);
                    updateStatusText(R.string.waiting);
                    break;
                case 3:
                    actionButton.setText(R.string.pause);
                    setActionBackground(0);
                    updateStatusText(R.string.downloading);
                    break;
                case -1:
                    actionButton.setText(R.string.resume);
                    setActionBackground(2);
                    updateStatusText(R.string.download_error);
                    break;
                case 0:
                    actionButton.setText(R.string.resume);
                    setActionBackground(2);
                    updateStatusText(R.string.download_error);
                    break;
                case -2:
                    actionButton.setText(R.string.resume);
                    setActionBackground(1);
                    updateStatusText(R.string.download_paused);
                    break;
                case 5:
                    actionButton.setText(R.string.pause);
                    setActionBackground(0);
                    updateStatusText(R.string.retrying);
                    break;
                case 4:
                    actionButton.setText(R.string.install);
                    setActionBackground(0);
                    updateStatusText(R.string.downloaded);
                    break;
                case 1:
                default:
                    actionButton.setText(R.string.pause);
                    setActionBackground(0);
                    updateStatusText(R.string.waiting);
                    break;
            }
        }

        private void updateSpeed(long speed) {
            // A negative speed hides the line, e.g. the -1 the callbacks pass; zero or more shows
            // it formatted, so 0 displays a zero speed.
            if (speed < 0) {
                speedView.setVisibility(View.GONE);
            } else {
                speedView.setVisibility(View.VISIBLE);
                speedView.setText(speedView.getResources().getString(R.string.download_speed,
                        FileSizeUtils.formatSizeWithTb(speed)));
            }
        }

        private void updateStatusText(int strId) {
            // The status line is hidden only for a negative id; the callers here pass string
            // resources.
            if (strId < 0) {
                statusView.setVisibility(View.GONE);
            } else {
                Context context = statusView.getContext();
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(context.getString(R.string.download_status, context.getString(strId)));
                
                // The error text is rebuilt as a SpannableString colored from character 3 to its
                // end, while every other status sets the whole line to the normal status color.
                if (strId == R.string.download_error) {
                    SpannableString span = new SpannableString(
                        context.getString(R.string.download_status, context.getString(strId)));
                    span.setSpan(
                        new ForegroundColorSpan(context.getResources().getColor(R.color.download_error)),
                        3, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    statusView.setText(span);
                } else {
                    statusView.setTextColor(context.getResources().getColor(R.color.download_item_status));
                }
            }
        }

        /**
         * Maps 0, 1 and 2 to the pause, resume and retry drawables; any other value leaves the
         * background unchanged.
         */
        private void setActionBackground(int status) {
            switch (status) {
                case 0:  // pause
                    actionButton.setBackgroundResource(R.drawable.download_pause);
                    break;
                case 1:  // resume
                    actionButton.setBackgroundResource(R.drawable.download_action);
                    break;
                case 2:  // retry
                    actionButton.setBackgroundResource(R.drawable.download_retry);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.downloading_layout;
    }

    @Override
    public final void initView(View view) {
        mDownloadingRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        progressListener = new DownloadProgressListener(this);
        DownloadManager dm = DownloadManager.getInstance();
        dm.addListener(progressListener);
        // The order matters: refreshTasks creates the adapter, and updateEmptyState may call
        // setDeleteMode, which needs that adapter, so the list is loaded first.
        refreshTasks();
        updateEmptyState();
    }

    /**
     * With delAll false at least one task must be selected; otherwise a toast is shown and no
     * dialog opens. The dialog's own checkbox decides whether deleteTask also removes the files,
     * and the title reports the selected count, e.g. three selected tasks format the select title
     * with 3.
     */
    final void showDeleteDialog(final boolean delAll) {
        int enabled = countSelected();
        if (!delAll && enabled == 0) {
            ToastUtils.showToast(getContext(), R.string.app_download_delete_empty);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final AlertDialog dialog;
        final View layout = LayoutInflater.from(getContext())
            .inflate(R.layout.download_delete_confirm_dialog, null, false);
        builder.setView(layout);
        dialog = builder.create();
        dialog.show();
        CommonUtils.setDialogLayout(dialog);
        // The reported event name depends on whether all tasks or only the selected ones are being
        // deleted.
        EventReporter.trackEvent(delAll ? "lsbr_dl_dalldpop" : "lsbr_dl_ddownload");
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.cb_delete_select);
        TouchAreaUtils.expandTouchArea(checkBox);
        // Tapping the label next to the checkbox toggles it as well.
        layout.findViewById(R.id.tv_delete_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(checkBox.isChecked() == false);
            }
        });
        TextView txtTitle = (TextView) layout.findViewById(R.id.delete_title);
        txtTitle.setText(delAll ? getString(R.string.tips_body_delete_dialog_title) :
            getString(R.string.tips_body_delete_select_dialog_title, enabled));
        layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delFile is read when OK is pressed, so it reflects the checkbox's final state.
                boolean delFile = ((CheckBox) layout.findViewById(R.id.cb_delete_select)).isChecked();
                DownloadManager dm = DownloadManager.getInstance();
                // With delAll every task is deleted; otherwise only those with enabled set.
                for (DownloadTask task : tasks) {
                    if (delAll == false && task.enabled == false) {
                        continue;
                    }
                    dm.deleteTask(task.downloadId, task.path, delFile);
                }
                ToastUtils.showToast(getContext(), R.string.app_download_delete_success);
                // After deleting, the list is reloaded, the empty view updated and delete mode
                // left, which also clears any selection on the reloaded tasks.
                refreshTasks();
                updateEmptyState();
                setDeleteMode(false);
                dialog.dismiss();
            }
        });
    }

    /**
     * Both delete-bar buttons reach here through the view binder's debounced listeners; the view
     * id picks between opening the delete dialog and leaving delete mode.
     */
    @OnClick({R.id.downloading_delete, R.id.downloading_delete_finish})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.downloading_delete:
                showDeleteDialog(false);
                break;
            case R.id.downloading_delete_finish:
                setDeleteMode(false);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (deleteMode) {
            updateDeleteButtonText();
        }
        // Every resume leaves delete mode, clearing any selection made before the page was paused.
        setDeleteMode(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The page-view event is reported each time the page becomes visible to the user.
        if (isVisibleToUser) {
            EventReporter.trackEvent("lsbr_dl_download");
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadManager dm = DownloadManager.getInstance();
        // Removes the listener added in initView so that DownloadManager stops calling into this
        // page.
        dm.removeListener(progressListener);
    }
}
