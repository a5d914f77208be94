/*
 * Inserts a download row that is already marked completed straight into the task table, without
 * the engine; createTask is static and needs no instance from the holder.
 */
package com.melrara.framework.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melrara.framework.download.db.DatabaseHelper;
import com.melrara.framework.download.db.DownloadTask;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

public final class TaskFactory {

    private TaskFactory() {}

    public static final class SingletonHolder {
        private static final TaskFactory INSTANCE = new TaskFactory();

        public static TaskFactory getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 新增下载任务.
     *
     * @param context The context
     * @param name 文件名
     * @param url 网址
     * @param path 路径
     * @param createTime 下载时间
     * @param mime mime
     */
    public static DownloadTask createTask(Context context, String name, String url,
                                          String path, long createTime, String mime) {
        if (context == null) {
            return null;
        }

        // 如果存在该文件的下载任务先删除.
        DownloadTask exist = DownloadDao.getInstance(context).findByUrl(url);
        if (exist != null) {
            DownloadDao.getInstance(context).deleteByDownloadId(exist.downloadId);
        }

        DownloadDao adapter = DownloadDao.getInstance(context);

        if(TextUtils.isEmpty(path)){
            return null;
        }

        int affect = 0;
        final SQLiteDatabase db = adapter.getDatabase();
        // The id is the hashCode of the path's md5 string, so one path always maps to one id, and
        // every row made here is in file mode.
        final int id = FileDownloadUtils.md5(path).hashCode();

        DownloadTask model = new DownloadTask(id, name,
                url, path, false, createTime);
        model.mime = mime;
        // 已完成.
        model.status = -3;
        // insert returns -1 on failure, which maps to affect 0 and a null result; on success the
        // in-memory model is returned.
        affect = db.insert(DatabaseHelper.getTableName(),
                null, model.toContentValues()) != -1 ? 1 : 0;

        if (affect != 0) {
            return model;
        }

        return null;
    }
}
