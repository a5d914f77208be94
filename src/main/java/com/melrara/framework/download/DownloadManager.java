/*
 * Singleton front end over the FileDownloader engine and the DownloadDao task table. Call init
 * first, because it stores the context that every DAO, preference and permission call uses.
 * downloadToDirectory and downloadToFile check their input with checkArgs, build a full file path
 * and pass it to downloadInternal. downloadInternal enqueues the engine task with the shared
 * downloadListener and records a row. That listener writes each event back as a status on the row
 * and forwards it to the registered DownloadCallback list. The query methods select rows by status
 * and mime group, and resumeUnfinished re-enqueues rows that are neither completed nor paused.
 */
package com.melrara.framework.download;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.melrara.framework.R;
import com.melrara.framework.download.db.DatabaseHelper;
import com.melrara.framework.download.db.DownloadTask;
import com.melrara.framework.mime.MimeType;
import com.melrara.framework.mime.OtherMimeType;
import com.melrara.framework.mime.detect.MimeDetector;
import com.melrara.framework.mime.detect.MimeRegistry;
import com.melrara.framework.util.EventReporter;
import com.melrara.framework.util.LogUtils;
import com.melrara.framework.util.PackageUtils;
import com.melrara.framework.util.RedDotManager;
import com.melrara.framework.util.ToastUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * 下载.
 */
public class DownloadManager {

    /**
     * Log tag shared with ConnectionListener.
     */
    public static final String TAG = "b";

    /**
     * Engine instance taken at construction; ConnectionListener sets its thread limit on each
     * service connect.
     */
    public FileDownloader downloader;
    /**
     * Null until init stores it; every DAO, preference, permission and toast call in this class
     * reads it.
     */
    public Context context;
    /**
     * Registered callbacks; add, remove and event dispatch all synchronize on this list object.
     */
    List<DownloadCallback> listeners;

    private DownloadManager() {
        downloader = FileDownloader.getImpl();

        listeners = new ArrayList<>();
    }

    private static boolean hasStoragePermission(Context context) {
        // Below Android M permissions are granted at install, so this returns true. From M on,
        // write and then read external-storage permission must both be granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        int result = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        result = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
     * initialization makes that happen once.
     */
    public static final class SingletonHolder {
        private static final DownloadManager INSTANCE = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Sets up the download engine for the app and joins the service connection listener; with
     * "resume at start" on, the engine's service is started now, so that its connection resumes
     * the unfinished downloads.
     */
    public final void init(Context context) {
        this.context = context;
        FileDownloader.setup(context);
        downloader.addServiceConnectListener(new ConnectionListener(this));
        if (DownloadPrefs.getBoolean(context, "AUTO_DOWNLOAD_WHEN_APPLICATION_START", false)) {
            downloader.bindService();
        }
    }

    /**
     * 生成taskId.
     *
     * @param url 网址
     * @param pathOrDirectory 路径
     * @param isDir 是否目录
     */
    public static int generateId(String url, String pathOrDirectory, boolean isDir) {
        // Empty url or path yields -1 instead of a library id; for example, generateId("",
        // "/sdcard/a", false) returns -1.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pathOrDirectory)) {
            return -1;
        }

        return FileDownloadUtils.generateId(url, pathOrDirectory, isDir);
    }

    public static String parseContentDisposition(String content) {
        return FileDownloadUtils.parseContentDisposition(content);
    }

    public static String getFilename(String url, String contentDisposition) {
        // An empty contentDisposition, or one that yields an empty name, falls back to the name
        // taken from the url.
        String name = null;
        if (TextUtils.isEmpty(contentDisposition)) {
            name = FileDownloadUtils.generateFileName(url);
        } else {
            name = FileDownloadUtils.parseContentDisposition(contentDisposition);
            if (TextUtils.isEmpty(name)) {
                name = FileDownloadUtils.generateFileName(url);
            }
        }

        return name;
    }

    /**
     * 修正路径.
     *
     * @param pathOrDirectory 路径
     * @param isDirectory 是否目录
     */
    private String resolvePath(String pathOrDirectory, boolean isDirectory) {
        // Empty input falls back to the preference default path, which is returned without
        // checking or creating it.
        if (TextUtils.isEmpty(pathOrDirectory)) {
            return DownloadPrefs.getDefaultDownloadPath(context);
        }

        // Any path containing "../" is rejected with null, and callers treat null or empty as
        // unusable.
        if (pathOrDirectory.contains("../")) {
            return null;
        }

        // Directory mode: an existing directory is returned as is and an existing non-directory
        // gives null. A missing one is created with mkdirs, and null is returned if that fails.
        if (isDirectory) {
            File directory = new File(pathOrDirectory);
            if (directory.exists() && directory.isDirectory()) {
                return pathOrDirectory;
            }

            if (directory.exists() && !directory.isDirectory()) {
                return null;
            }

            boolean mkdirs = directory.mkdirs();
            if (!mkdirs) {
                return null;
            }

            return pathOrDirectory;
        }

        // File mode mirrors it: an existing regular file is kept and anything else that exists
        // gives null. A missing file is created empty. An IOException, for example from a missing
        // parent folder, or a false createNewFile gives null.
        File path = new File(pathOrDirectory);
        if (path.exists() && path.isFile()) {
            return pathOrDirectory;
        }

        if (path.exists() && !path.isFile()) {
            return null;
        }

        boolean createNewFile = false;
        try {
            createNewFile = path.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();

            return null;
        }
        if (!createNewFile) {
            return null;
        }

        return pathOrDirectory;
    }

    /**
     * 取任务.
     *
     * @param mimeType 文件类型
     */
    public final List<DownloadTask> getTasks(Class<? extends MimeType> mimeType) {
        // For OtherMimeType this set is used as an exclusion list; for any other class it is
        // passed to findByMimes as the mimes to include.
        final Set<String> mimes = MimeRegistry.SingletonHolder.getInstance().getMimesByClass(mimeType);
        if (OtherMimeType.class.equals(mimeType)) {
            final DownloadDao dao = DownloadDao.getInstance(context);
            if (mimes != null && mimes.size() != 0) {
                // 排除已归类的mime.
                StringBuilder builder = new StringBuilder();
                int index = 0;
                for (String mime : mimes) {
                    if (index++ != 0) {
                        builder.append(",");
                    }
                    builder.append("'");
                    builder.append(mime);
                    builder.append("'");
                }

                SQLiteDatabase db = dao.getDatabase();
                // Selects rows with status -3 (completed, per the status comments below) or 0
                // whose mime is outside the set, with the highest id first.
                Cursor cursor = db.query(DatabaseHelper.getTableName(), null,
                        "status" + String.format(" in (%d,%d)", (byte) -3, (byte) 0)
                                + " AND mime" + String.format(" not in (%s)", builder.toString()),
                        null, null, null, "id DESC", null);
                List<DownloadTask> tasks = DownloadDao.toTaskList(cursor);
                // From Jelly Bean on the cursor is closed through the Closeable helper, and before
                // that it is closed directly; either way this happens after toTaskList has read
                // it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    DownloadDao.closeQuietly((Closeable) cursor);
                } else if (cursor != null) {
                    cursor.close();
                }
                return tasks;
            }

            // A null or empty set for OtherMimeType returns null rather than an empty list, so
            // callers must check for null.
            return null;
        }

        return DownloadDao.getInstance(context).findByMimes(mimes);
    }

    /**
     * 删除任务.
     *
     * @param downloadId The download id
     * @param pathOrDirectory 路径
     * @param alsoClearFile 是否同时删除文件
     */
    public final void deleteTask(int downloadId, String pathOrDirectory, boolean alsoClearFile) {
        // 停止下载
        final FileDownloader fileDownloader = downloader;

        boolean deleteRes = false;
        // path holds the given location only when alsoClearFile is true; otherwise it stays "",
        // and the file deletes below act on that empty path.
        String path = "";
        if (alsoClearFile) {
            path = pathOrDirectory;
        }
        // The engine task is paused before its stored task data is cleared.
        fileDownloader.pause(downloadId);
        // 清除任务
        deleteRes = FileDownloadServiceProxy.getImpl().clearTaskData(downloadId);
        // Files are removed only when clearTaskData reports success: the temp file from
        // getTempPath first, then the destination.
        if (deleteRes) {
            // 删除临时文件
            File tempFile = new File(FileDownloadUtils.getTempPath(path));
            if (tempFile.exists()) {
                tempFile.delete();
            }
            File destFile = new File(path);
            if (destFile.exists()) {
                destFile.delete();
            }
        }

        LogUtils.logDebug("clear deleteRes " + deleteRes);

        final DownloadDao dao = DownloadDao.getInstance(context);
        // The row is read before it is deleted, so its stored file path is still known afterwards.
        DownloadTask dl = dao.findByDownloadId(downloadId);

        dao.deleteByDownloadId(downloadId);

        if (dl == null) {
            return;
        }

        // Regardless of the engine result, the file at the row's own path is also deleted when
        // alsoClearFile is set.
        if (alsoClearFile) {
            File apk = new File(dl.getFilePath());
            apk.delete();
        }
    }

    /**
     * One listener shared by every task enqueued here. Each callback updates that task's row
     * through the DAO, then forwards to every registered callback, whichever caller queued the
     * task.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {

        @Override
        protected final void started(BaseDownloadTask task) {
            LogUtils.logDebug("started");

            // 更新状态为已开始.
            updateStatus(task.getId(), 6);

            synchronized (listeners) {
                for (DownloadCallback listener : listeners) {
                }
            }

            EventReporter.reportEvent("lsbr_dl_load");
        }

        @Override
        protected final void completed(BaseDownloadTask task) {
            LogUtils.logDebug("completed");

            // Two passes over the row: the first fills a missing mime by sniffing the finished
            // file, and the second re-reads the row to set status -3 and the apk package name.
            int id = task.getId();
            // 更新字段mime.
            DownloadDao dao = DownloadDao.getInstance(context);
            DownloadTask dl = dao.findByDownloadId(id);
            if (dl != null && TextUtils.isEmpty(dl.mime)) {
                final String path = dl.getFilePath();
                dl.mime = MimeDetector.detectMime(new File(path));
                dao.updateTask(dl);
                LogUtils.logDebug("name " + dl.name + " mime " + dl.mime);
            }

            // 更新状态为下载完成.
            id = task.getId();
            dao = DownloadDao.getInstance(context);
            // Read again so this update starts from the row as saved by the mime pass.
            dl = dao.findByDownloadId(id);
            if (dl != null) {
                dl.status = -3;
                // The auto-install below needs this package name to be non-empty, so a file that
                // yields no package name is never installed.
                dl.packageName = PackageUtils.getApkPackageName(
                        context, dl.getFilePath());
                dao.updateTask(dl);

                // 如果设置自动安装.
                if (!TextUtils.isEmpty(dl.packageName) && DownloadPrefs.getBoolean(
                        context, "AUTO_INSTALL_WHEN_DOWNLOAD_COMPLETED", false)) {
                    PackageUtils.installApk(context, dl.getFilePath());
                }
            }

            // 下载完成红点计数
            final RedDotManager redDotManager = RedDotManager.SingletonHolder.getInstance();
            // The badge count is read, incremented and written under the RedDotManager lock, so
            // completions running here cannot lose an increment; for example, a stored 2 becomes 3
            // and 3 is dispatched.
            synchronized (redDotManager) {
                int count = RedDotManager.getRedDotCount(context) + 1;
                RedDotManager.setRedDotCount(context, count);
                redDotManager.dispatchChange(count);
            }

            synchronized (listeners) {
                for (DownloadCallback listener : listeners) {
                    listener.onCompleted(task);
                }
            }

            // 提示下载完成.
            final Context ctx = context;
            String filename = task.getFilename();
            ToastUtils.showClickToast(ctx,
                    ctx.getString(R.string.download_completed, filename),
                    ctx.getString(R.string.app_click_to_view),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicking the toast opens this app's download screen with target 1.
                            // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called on a
                            // context that is not an activity.
                            Intent intent = new Intent("com.melrara.browser.download");
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("target", 1);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        }
                    });

            EventReporter.reportEvent("lsbr_dl_success");
        }

        @Override
        protected final void pending(BaseDownloadTask task, int soFayBytes, int totalBytes) {
            LogUtils.logDebug("pending");

            // 更新状态为已开始.
            updateStatus(task.getId(), 6);

            synchronized (listeners) {
                for (DownloadCallback listener : listeners) {
                    listener.onPending(task, soFayBytes, totalBytes);
                }
            }

            EventReporter.reportEvent("lsbr_dl_loading");
        }

        @Override
        protected final void progress(BaseDownloadTask task, int soFayBytes, int totalBytes) {
            LogUtils.logDebug("progress id " + task.getId()
                    + " path " + task.getPath());
            LogUtils.logDebug("progress soFayBytes " + soFayBytes
                    + " totalBytes " + totalBytes);

            // Progress changes no row; only the callbacks receive the byte counts.
            synchronized (listeners) {
                for (DownloadCallback listener : listeners) {
                    listener.onProgress(task, soFayBytes, totalBytes);
                }
            }
        }

        @Override
        protected final void paused(BaseDownloadTask task, int soFayBytes, int totalBytes) {
            LogUtils.logDebug("paused");

            // 更新状态为下载已暂停.
            updateStatus(task.getId(), -2);

            synchronized (listeners) {
                for (DownloadCallback listener : listeners) {
                    listener.onPaused(task, soFayBytes, totalBytes);
                }
            }
        }

        @Override
        protected final void error(BaseDownloadTask task, Throwable e) {
            LogUtils.logDebug("error");
            LogUtils.logException(e);

            // 更新状态为下载出错.
            updateStatus(task.getId(), -1);

            synchronized (listeners) {
                for (DownloadCallback listener : listeners) {
                    listener.onError(task);
                }
            }

            EventReporter.reportEvent("lsbr_dl_fail");
        }

        @Override
        protected final void warn(BaseDownloadTask task) {
            LogUtils.logDebug("warn");

            // 更新状态为警告.
            updateStatus(task.getId(), -4);

            synchronized (listeners) {
                for (DownloadCallback listener : listeners) {
                    listener.onWarn(task);
                }
            }
        }

        // A task id with no matching row is skipped; otherwise only status is changed and the
        // whole row is saved back.
        private void updateStatus(int id, int status) {
            final DownloadDao dao = DownloadDao.getInstance(context);
            final DownloadTask model = dao.findByDownloadId(id);
            if (model == null) {
                return;
            }

            model.status = status;
            dao.updateTask(model);
        }
    };

    /**
     * 内部下载.
     * @param url url
     * @param filename 文件名
     * @param pathOrDirectory 路径
     * @param isDirectory 是否目录
     * @param mime mime
     * @param wifiRequired wifi设置
     * @param listener 监听器
     */
    public final void downloadInternal(final String url, final String filename,
                                       final String pathOrDirectory, boolean isDirectory,
                                       String mime, boolean wifiRequired,
                                       DownloadCallback listener) {
        LogUtils.logDebug(" _download_internal url " + url);
        LogUtils.logDebug(" _download_internal name " + filename);
        LogUtils.logDebug(" _download_internal pathOrDirectory " + pathOrDirectory);
        LogUtils.logDebug(" _download_internal isDirectory " + isDirectory);

        // The callback joins the shared list and is not removed here, so it keeps receiving events
        // from later tasks until removeListener or releaseAll. addListener ignores a null
        // callback.
        addListener(listener);
        // Force re-download makes the engine fetch again even if a file already sits at the path.
        // asInQueueTask only queues the task, so the start call below launches it.
        downloader.create(url).setForceReDownload(true)
                .setWifiRequired(wifiRequired)
                .setPath(pathOrDirectory, isDirectory)
                .setListener(downloadListener)
                .asInQueueTask()
                .enqueue();

        // Starts the queued tasks bound to downloadListener; false asks for parallel rather than
        // serial execution.
        downloader.start(downloadListener, false);

        // 如果存在该文件的下载任务先删除.
        DownloadTask exist = DownloadDao.getInstance(context).findByUrl(url);
        if (exist != null) {
            DownloadDao.getInstance(context).deleteByDownloadId(exist.downloadId);
        }

        long time = Calendar.getInstance().getTimeInMillis();
        LogUtils.logDebug("time " + time);
        // 记录更新下载列表.
        DownloadTask model = DownloadDao.getInstance(context)
                .addTask(url, filename, pathOrDirectory, isDirectory,
                        Calendar.getInstance().getTimeInMillis() / 1000, mime);
        LogUtils.logDebug("download model " + model);
    }

    /**
     * 注册下载监听
     */
    public final boolean addListener(DownloadCallback callback) {
        if (callback == null) {
            return false;
        }

        synchronized (listeners) {
            return listeners.add(callback);
        }
    }

    /**
     * 校验参数.
     * @param url url
     * @param filename 文件名
     * @param pathOrDirectory 路径
     */
    public final boolean checkArgs(String url, String filename, String pathOrDirectory) {
        // Returns false for an empty url, missing storage permission, or "../" inside a non-empty
        // filename or path. An empty filename or path passes.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // 校验储存权限.
        if (!hasStoragePermission(context)) {
            LogUtils.logDebug("checkPermission fail");

            return false;
        }

        if (!TextUtils.isEmpty(filename) && filename.contains("../")) {
            return false;
        }

        // An empty path passes here; each caller decides what an empty path means.
        return TextUtils.isEmpty(pathOrDirectory) || !pathOrDirectory.contains("../");
    }

    /**
     * 下载到指定目录.
     *
     * @param url url
     * @param filename 文件名
     * @param path 路径
     * @param mime mime
     * @param wifiOnly wifi设置
     */
    public final boolean downloadToDirectory(final String url, final String filename,
                                             String path, String mime,
                                             boolean wifiOnly) {
        // 校验参数.
        if (!checkArgs(url, filename, path)) {
            return false;
        }

        String pathOrDirectory = path;
        // 尝试创建不存在的文件夹.
        if (pathOrDirectory.endsWith(File.separator)) {
            pathOrDirectory = pathOrDirectory.substring(0, pathOrDirectory.length() - 1);
        }

        File dir = new File(pathOrDirectory);
        // 如果路径存在并且不为目录.
        if (dir.exists() && !dir.isDirectory()) {
            LogUtils.logDebug("exist and not directory");
            return false;
        }

        // 如果文件夹不存在并且创建不成功.
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.logDebug("mkdirs fail");
            return false;
        }

        // The name is joined here, so downloadInternal runs in file mode (isDirectory false) with
        // a full file path and no callback.
        pathOrDirectory = pathOrDirectory + File.separator + filename;
        LogUtils.logDebug("real download path " + pathOrDirectory);

        // 文件夹总是存在的.
        downloadInternal(url, filename, pathOrDirectory, false, mime, wifiOnly, null);
        return true;
    }

    /**
     * 下载.
     *
     * @param url url
     * @param path 路径
     * @param mime mime
     * @param wifiOnly wifi设置
     * @param listener 监听器
     */
    public final boolean downloadToFile(final String url, String path,
                                        String mime, boolean wifiOnly,
                                        DownloadCallback listener) {
        // 校验参数.
        if (!checkArgs(url, null, path)) {
            return false;
        }

        final File file = new File(path);
        // 如果文件存在并且为目录.
        if (file.exists() && file.isDirectory()) {
            return false;
        }

        // The name is whatever follows the last separator, so "/sdcard/d/a.txt" gives "a.txt"; a
        // path with no separator is rejected.
        int index = path.lastIndexOf(File.separator);
        if (index < 0) {
            return false;
        }

        String filename = path.substring(index + 1);

        downloadInternal(url, filename, path, false, mime, wifiOnly, listener);
        return true;
    }

    /**
     * 取任务数.
     */
    public final int countTasks(Class<? extends MimeType> mimeType) {
        // Same mime selection as getTasks, but it counts rows; a null or empty set for
        // OtherMimeType gives 0 rather than null.
        final Set<String> mimes = MimeRegistry.SingletonHolder.getInstance().getMimesByClass(mimeType);
        if (OtherMimeType.class.equals(mimeType)) {
            final DownloadDao dao = DownloadDao.getInstance(context);
            int count = 0;
            if (mimes != null && mimes.size() != 0) {
                // 排除已归类的mime.
                StringBuilder builder = new StringBuilder();
                int index = 0;
                for (String mime : mimes) {
                    if (index++ != 0) {
                        builder.append(",");
                    }
                    builder.append("'");
                    builder.append(mime);
                    builder.append("'");
                }

                SQLiteDatabase db = dao.getDatabase();
                // Same filter as getTasks without ordering, since only the row count is used.
                Cursor cursor = db.query(DatabaseHelper.getTableName(), null,
                        "status" + String.format(" in (%d,%d)", (byte) -3, (byte) 0)
                                + " AND mime" + String.format(" not in (%s)", builder.toString()),
                        null, null, null, null, null);
                if (cursor != null) {
                    count = cursor.getCount();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    DownloadDao.closeQuietly((Closeable) cursor);
                } else if (cursor != null) {
                    cursor.close();
                }
            }

            return count;
        }

        return DownloadDao.getInstance(context).countByMimes(mimes);
    }

    /**
     * 释放资源.
     */
    public final void releaseAll() {
        // Pauses all engine tasks and drops every callback; the task rows are kept.
        downloader.pauseAll();

        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * 反注册下载监听
     */
    public final boolean removeListener(DownloadCallback callback) {
        if (callback == null) {
            return false;
        }

        synchronized (listeners) {
            return listeners.remove(callback);
        }
    }

    /**
     * 自动下载.
     */
    public final boolean resumeUnfinished() {
        // Skips rows with status -3 (completed) or -2 (paused), so rows with -1, -4, 6, 0 or any
        // other status are retried.
        SQLiteDatabase db = DownloadDao.getInstance(context).getDatabase();
        Cursor cursor = db.query(DatabaseHelper.getTableName(), null,
                "status" + String.format(" not in (%d,%d)", (byte) -3, (byte) -2),
                null, null, null, null, null);
        List<DownloadTask> dls = DownloadDao.toTaskList(cursor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            DownloadDao.closeQuietly((Closeable) cursor);
        } else if (cursor != null) {
            cursor.close();
        }
        if (dls == null) {
            LogUtils.logDebug("downloadAllNotCompletedAndNotPausedTasks null");
        } else {
            LogUtils.logDebug("downloadAllNotCompletedAndNotPausedTasks size " + dls.size());
        }

        // A null list means nothing to resume; the method returns true on every path.
        if (dls == null) {
            return true;
        }

        for (DownloadTask dl : dls) {
            final String url = dl.url;
            final String filename = dl.name;
            final String pathOrDirectory = dl.path;
            final boolean isDirectory = dl.isDirectory;
            final String mime = dl.mime;
            // WIFI_REQUIRED defaults to true, so resumed tasks are Wi-Fi only unless that
            // preference was set to false.
            final boolean wifiOnly = DownloadPrefs.getBoolean(
                            context, "WIFI_REQUIRED", true);
            // 校验参数.
            if (!checkArgs(url, filename, pathOrDirectory)) {
                continue;
            }

            // Directory rows go back through downloadToDirectory, which checks the arguments
            // again, rebuilds the full path and replaces the row through downloadInternal.
            if (isDirectory) {
                // 文件名存在且目录可用时才下载.
                if (!TextUtils.isEmpty(filename)
                        && !TextUtils.isEmpty(resolvePath(pathOrDirectory, true))) {
                    downloadToDirectory(url, filename, pathOrDirectory, mime, wifiOnly);
                }
            } else {
                // For file rows, a stored name must end the stored path: "/d/a.txt" with name
                // "a.txt" passes, while "b.txt" is skipped. An empty name skips this test.
                if (!TextUtils.isEmpty(filename)
                        && !pathOrDirectory.endsWith(filename)) {
                    continue;
                }

                // resolvePath keeps an existing file or creates an empty one; a null or empty
                // result means the path is unusable and the row is skipped.
                if (TextUtils.isEmpty(resolvePath(pathOrDirectory, false))) {
                    continue;
                }

                // downloadToFile takes the name from the path and downloads into the file
                // resolvePath may have just created, replacing the row by url.
                downloadToFile(url, pathOrDirectory, mime, wifiOnly, null);
            }
        }

        return true;
    }

    /**
     * 取所有未完成任务.
     */
    public final List<DownloadTask> getUnfinishedTasks() {
        SQLiteDatabase db = DownloadDao.getInstance(context).getDatabase();
        // Every status except -3, so paused rows are listed here although resumeUnfinished skips
        // them.
        Cursor cursor = db.query(DatabaseHelper.getTableName(), null,
                "status" + String.format(" not in (%d)", (byte) -3),
                null, null, null, null, null);
        List<DownloadTask> tasks = DownloadDao.toTaskList(cursor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            DownloadDao.closeQuietly((Closeable) cursor);
        } else if (cursor != null) {
            cursor.close();
        }
        return tasks;
    }

    /**
     * 取已完成任务.
     */
    public final List<DownloadTask> getCompletedTasks() {
        SQLiteDatabase db = DownloadDao.getInstance(context).getDatabase();
        // Status -3 or 0 with the highest id first, the same status set getTasks and countTasks
        // use for OtherMimeType.
        Cursor cursor = db.query(DatabaseHelper.getTableName(), null,
                "status" + String.format(" in (%d,%d)", (byte) -3, (byte) 0),
                null, null, null, "id DESC");
        List<DownloadTask> tasks = DownloadDao.toTaskList(cursor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            DownloadDao.closeQuietly((Closeable) cursor);
        } else if (cursor != null) {
            cursor.close();
        }
        return tasks;
    }
}
