/*
 * Holds one download as a plain mutable record mirroring a row of the task table. The constructor
 * sets identity and location fields; status, packageName and mime are assigned afterwards, and
 * toContentValues maps the fields to column names for insert and update.
 */
package com.melrara.framework.download.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.melrara.framework.util.LogUtils;

import java.io.File;

public final class DownloadTask {

    public int downloadId;
    public String name;
    public String url;
    public String path;
    public boolean isDirectory;
    public int status;
    public String packageName;
    public long createTime;
    public String mime;
    public byte[] payload;
    public boolean enabled;

    public DownloadTask(int downloadId, String name, String url, String path, boolean isDirectory, long createTime) {
        this.downloadId = downloadId;
        this.name = name;
        this.url = url;
        this.path = path;
        this.isDirectory = isDirectory;
        this.createTime = createTime;
    }

    /**
     * For a directory task the file sits under path with the task name, e.g. path "/sdcard/dl" and
     * name "a.apk" give "/sdcard/dl/a.apk"; otherwise path is the full file path.
     */
    public final String getFilePath() {
        return isDirectory ? path + File.separator + name : path;
    }

    public final boolean isValid() {
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(path);
    }

    /**
     * Empty strings are left out, so on update those columns keep their old values; payload and
     * enabled are not written to the row.
     */
    public final ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("download_id", downloadId);
        if (!TextUtils.isEmpty(name)) {
            cv.put("name", name);
        }
        if (!TextUtils.isEmpty(url)) {
            cv.put("url", url);
        }
        if (!TextUtils.isEmpty(path)) {
            cv.put("path", path);
        }
        cv.put("is_directory", isDirectory ? 1 : 0);
        cv.put("status", status);
        if (!TextUtils.isEmpty(packageName)) {
            cv.put("package_name", packageName);
        }
        cv.put("create_time", createTime);
        LogUtils.logDebug("createTime " + createTime);
        if (!TextUtils.isEmpty(mime)) {
            cv.put("mime", mime);
        }
        return cv;
    }

}
