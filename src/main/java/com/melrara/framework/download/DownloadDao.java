/*
 * Stores and queries download tasks in a SQLite table through a single shared instance. Each query
 * method first calls getDatabase, which makes sure the current table exists. It then runs its SQL
 * against the table name DatabaseHelper picks at that moment, so reads and writes follow whichever
 * table that name points to at call time. Query results pass through toTaskList, which turns
 * cursor rows into DownloadTask objects, and each cursor is closed right after it is read. Lookups
 * return null, an empty list or zero rather than throwing when nothing matches.
 */
package com.melrara.framework.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.melrara.framework.download.db.DatabaseHelper;
import com.melrara.framework.download.db.DownloadTask;
import com.melrara.framework.util.LogUtils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class DownloadDao {

    /**
     * Returns null for a null or already closed cursor and an empty list for zero rows, so callers
     * must handle both. Rows whose name, url or path is empty are skipped, though each row is
     * still logged.
     */
    static List<DownloadTask> toTaskList(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        List<DownloadTask> tasks = new ArrayList<>();
        if (cursor.getCount() == 0) {
            return tasks;
        }
        // Column positions are looked up once by name, then reused for every row.
        int idIndex = cursor.getColumnIndex("download_id");
        int nameIndex = cursor.getColumnIndex("name");
        int urlIndex = cursor.getColumnIndex("url");
        int pathIndex = cursor.getColumnIndex("path");
        int isDirIndex = cursor.getColumnIndex("is_directory");
        int statusIndex = cursor.getColumnIndex("status");
        int pkgIndex = cursor.getColumnIndex("package_name");
        int timeIndex = cursor.getColumnIndex("create_time");
        int mimeIndex = cursor.getColumnIndex("mime");

        while (cursor.moveToNext()) {
            DownloadTask task = new DownloadTask(cursor.getInt(idIndex),
                    cursor.getString(nameIndex),
                    cursor.getString(urlIndex),
                    cursor.getString(pathIndex),
                    cursor.getInt(isDirIndex) != 0,
                    cursor.getLong(timeIndex));
            // Status, package name and mime are not constructor arguments, so they are set after
            // the object is built.
            task.status = cursor.getInt(statusIndex);
            task.packageName = cursor.getString(pkgIndex);
            task.mime = cursor.getString(mimeIndex);
            if (task.isValid()) {
                tasks.add(task);
            }
            LogUtils.logDebug("name " + task.name + " status " + task.status);
        }

        return tasks;
    }

    /**
     * Any error from close, including unchecked ones, is printed and swallowed so cleanup never
     * breaks the caller.
     */
    static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    private static DownloadDao instance;

    private final DatabaseHelper databaseHelper;

    /**
     * The helper is given the application context rather than the caller's own context.
     */
    private DownloadDao(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        databaseHelper = new DatabaseHelper(context.getApplicationContext());
    }

    /**
     * Double-checked lazy creation; the context argument is used only by the call that builds the
     * instance and is ignored afterwards.
     */
    public static DownloadDao getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadDao.class) {
                if (instance == null) {
                    instance = new DownloadDao(context);
                }
            }
        }

        return instance;
    }

    /**
     * ensureTable runs before every use, so in privacy mode the current user's table is created on
     * first access.
     */
    final SQLiteDatabase getDatabase() {
        databaseHelper.ensureTable();

        return databaseHelper.getWritableDatabase();
    }

    protected final DownloadTask findByDownloadId(int id) {
        SQLiteDatabase db = getDatabase();

        Cursor cursor = db.query(DatabaseHelper.getTableName(), null,
                "download_id=?", new String[] { String.valueOf(id) }, null, null, null);
        List<DownloadTask> tasks = toTaskList(cursor);

        // Cursor implements Closeable only from API 16 (Jelly Bean), so older releases close it
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            closeQuietly(cursor);
        } else if (cursor != null) {
            cursor.close();
        }
        // If several rows share the id, only the first one returned is used.
        if (tasks == null || tasks.size() == 0) {
            return null;
        }

        return tasks.get(0);
    }

    /**
     * An empty or null url returns null without touching the database.
     */
    protected final DownloadTask findByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        SQLiteDatabase db = getDatabase();

        Cursor cursor = db.query(DatabaseHelper.getTableName(), null,
                "url=?", new String[] { url }, null, null, null);
        List<DownloadTask> tasks = toTaskList(cursor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            closeQuietly(cursor);
        } else if (cursor != null) {
            cursor.close();
        }
        if (tasks == null || tasks.size() == 0) {
            return null;
        }

        return tasks.get(0);
    }

    /**
     * A null or empty url or path returns null and nothing is stored. An empty name becomes
     * "Task:" plus the id, for example id 42 gives "Task:42". Returns null when the insert fails,
     * which insert reports as -1.
     */
    protected final DownloadTask addTask(String url, String name, String path, boolean isDirectory, long createTime, String mime) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return null;
        }
        LogUtils.logDebug("mime " + mime);
        SQLiteDatabase db = getDatabase();

        // The download id comes from DownloadManager, derived from url, path and isDirectory; it
        // is separate from the table's own autoincrement id column.
        int id = DownloadManager.getInstance().generateId(url, path, isDirectory);
        DownloadTask task = new DownloadTask(id,
                TextUtils.isEmpty(name) ? String.format("Task:%d", id) : name,
                url,
                path,
                isDirectory,
                createTime);
        task.mime = mime;

        long taskId = db.insert(DatabaseHelper.getTableName(), null, task.toContentValues());
        boolean success = taskId != -1;


        return success ? task : null;
    }

    /**
     * Matches rows by downloadId and returns true only if at least one row changed. Because
     * toContentValues leaves out empty strings, an empty name, url, path, package name or mime
     * keeps the stored value instead of clearing it.
     */
    protected final boolean updateTask(DownloadTask task) {
        if (task == null) {
            return false;
        }

        SQLiteDatabase db = getDatabase();

        int res = db.update(DatabaseHelper.getTableName(), task.toContentValues(), "download_id=?",
                new String[] { String.valueOf(task.downloadId) });


        return res != 0;
    }

    /**
     * Removes every row carrying this download id from the current table.
     */
    protected final boolean deleteByDownloadId(int downloadId) {
        SQLiteDatabase db = getDatabase();
        final int res;
        res = db.delete(DatabaseHelper.getTableName(),
                "download_id=?", new String[] { String.valueOf(downloadId) });


        return res != -1;

    }

    /**
     * Returns only tasks whose status is -3 or 0 and whose mime is in the set, newest first by the
     * table's id column. A null or empty set returns null.
     */
    protected final List<DownloadTask> findByMimes(Set<String> set) {
        if (null == set || set.size() == 0) {
            return null;
        }
        // One placeholder per mime; for a set of two values the clause becomes "mime in (?,?)"
        // with the two values passed as arguments, so values are never pasted into the SQL.
        StringBuilder sb = new StringBuilder();
        // mime values are bound as query arguments, one placeholder each
        String[] mimeArgs = new String[set.size()];
        int index = 0;
        for (String item : set) {
            if (index != 0) {
                sb.append(",");
            }
            sb.append("?");
            mimeArgs[index++] = String.valueOf(item);
        }
        SQLiteDatabase db = getDatabase();

        // The byte casts format as plain numbers, giving "status in (-3,0)".
        Cursor cursor = db.query(DatabaseHelper.getTableName(), null,
                "status" + String.format(" in (%d,%d)", (byte) -3, (byte) 0)
                        + " AND mime" + String.format(" in (%s)", sb.toString()),
                mimeArgs, null, null, "id DESC", null);
        List<DownloadTask> tasks = toTaskList(cursor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            closeQuietly(cursor);
        } else if (cursor != null) {
            cursor.close();
        }

        return tasks;
    }

    /**
     * Same filter as findByMimes but returns only the row count; a null or empty set gives 0
     * rather than null.
     */
    protected final int countByMimes(Set<String> set) {
        int count = 0;
        if (null == set || set.size() == 0) {
            return count;
        }
        StringBuilder sb = new StringBuilder();
        // mime values are bound as query arguments, one placeholder each
        String[] mimeArgs = new String[set.size()];
        int index = 0;
        for (String item : set) {
            if (index != 0) {
                sb.append(",");
            }
            sb.append("?");
            mimeArgs[index++] = String.valueOf(item);
        }
        SQLiteDatabase db = getDatabase();

        Cursor cursor = db.query(DatabaseHelper.getTableName(), null,
                "status" + String.format(" in (%d,%d)", (byte) -3, (byte) 0)
                        + " AND mime" + String.format(" in (%s)", sb.toString()),
                mimeArgs, null, null, null, null);
        // The count is read before the cursor is closed; a null cursor leaves it at 0.
        if (cursor != null) {
            count = cursor.getCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            closeQuietly(cursor);
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }


        return count;
    }

}
