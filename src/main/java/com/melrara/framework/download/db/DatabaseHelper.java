/*
 * Owns the SQLite file holding download tasks and decides which table they go in. Outside privacy
 * mode tasks use the shared "tasks_admin" table. In privacy mode the table name is "tasks_" plus
 * the current user, and ensureTable creates that table and its status and mime index on demand.
 * All task tables share one column layout from CREATE_TABLE_SQL. A schema version change drops
 * every table whose name starts with "tasks_" and rebuilds, so stored tasks are lost.
 */
package com.melrara.framework.download.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import com.bluefay.log.ExceptionReporter;
import com.melrara.framework.util.GlobalConfigReader;
import com.melrara.framework.util.LogUtils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The column names are filled in here, while the leading %s is kept for the table name, which
     * each caller supplies with a second String.format.
     */
    private static final String CREATE_TABLE_SQL = new StringBuilder("CREATE TABLE IF NOT EXISTS %s")
            .append(String.format("(%s INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "%s INTEGER, " +
                            "%s VARCHAR, " +
                            "%s VARCHAR, " +
                            "%s VARCHAR, " +
                            "%s INTEGER, " +
                            "%s INTEGER, " +
                            "%s VARCHAR, " +
                            "%s INTEGER, " +
                            "%s VARCHAR " +
                            " )",
                    "id", "download_id", "name", "url", "path",
                    "is_directory", "status", "package_name", "create_time",
                    "mime")).toString();

    public DatabaseHelper(Context context) {
        // Schema version 1; changing it triggers onUpgrade or onDowngrade, which wipe all task
        // tables.
        super(context, "download.db", null, 1);
    }

    /**
     * 删除所有符合规定的表名的表和索引
     */
    private static void dropAllTaskTables(SQLiteDatabase db) {
        // "tasks_admin" matches the prefix too, so it is dropped along with the per-user tables.
        List<String> tables = listTaskTables(db);
        if (tables.size() == 0) {
            return;
        }

        for (String table : tables) {
            LogUtils.logDebug("drop tables and index" + " table name " + table);
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", table));
            // Index names follow the same "index_" plus table name scheme used by createIndex.
            final String idx = "index_" + table;
            dropIndex(db, idx);
        }
    }


    /**
     * Failures are reported and swallowed, so a failed index step does not abort table creation or
     * the drop loop.
     */
    private static void dropIndex(SQLiteDatabase database, String indexName) {
        try {
            database.execSQL(String.format("DROP INDEX IF EXISTS %s", indexName));
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    private static void createIndex(SQLiteDatabase database, String indexName, String tableName) {
        try {
            database.execSQL(String.format("CREATE INDEX IF NOT EXISTS %s ON %s (status,mime)",
                    indexName, tableName));
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    /**
     * 检查表是否存在
     */
    private boolean tableExists(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            // Counts sqlite_master entries with this exact table name after trimming; any error is
            // logged and treated as a missing table.
            String countStr = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            cursor = db.rawQuery(countStr, new String[] { tableName.trim() });

            if (!cursor.moveToNext()) {
                return false;
            }
            int count = cursor.getInt(0);
            if (count <= 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            // Cursor is Closeable only from API 16, so older releases call close directly.
            if (Build.VERSION.SDK_INT < 16) {
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                closeQuietly(cursor);
            }
        }
        return false;
    }

    /**
     * Called by DownloadDao for every statement. In privacy mode the name is "tasks_" plus the
     * current user, for example user "7" gives "tasks_7"; a null user gives just "tasks_". The
     * result changes whenever privacy mode or the user changes, so it should not be cached.
     */
    public static String getTableName() {

        if (!GlobalConfigReader.isPrivacyMode()) {
            return "tasks_admin";
        }

        String table = "tasks_";
        String uid = GlobalConfigReader.getCurrentUser();
        if (uid != null) {
            table += uid;
        }
        LogUtils.logDebug("tableName " + table);
        return table;
    }

    /**
     * 查询所有符合条件的表名，条件 "tasks_";
     */
    private static List<String> listTaskTables(SQLiteDatabase db) {
        List<String> out = new ArrayList<>();

        Cursor cur = null;
        try {
            // Tables are listed in name order and filtered by prefix in Java; on error the names
            // collected so far are returned.
            cur = db.rawQuery("select name from sqlite_master where type='table' order by name", null);

            while (cur != null && cur.moveToNext()) {
                String name = cur.getString(0);
                LogUtils.logDebug("tableName " + name);
                if (name.startsWith("tasks_")) {
                    out.add(name);
                }
            }
        } catch (Exception e) {
            ExceptionReporter.report(e);
        } finally {
            if (Build.VERSION.SDK_INT < 16) {
                if (cur != null) {
                    cur.close();
                }
            } else {
                closeQuietly(cur);
            }
        }

        return out;
    }

    /**
     * Does nothing outside privacy mode, where "tasks_admin" already exists from onCreate.
     * Otherwise creates the current user's table and index only if the table is missing.
     */
    public final void ensureTable() {
        if (!GlobalConfigReader.isPrivacyMode()) {
            return;
        }
        String name = getTableName();

        if (!tableExists(name)) {

            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(String.format(CREATE_TABLE_SQL, name));
            final String idx = "index_" + name;
            createIndex(db, idx, name);
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // The admin table is always created; the second statement targets the current table name,
        // which is "tasks_admin" again outside privacy mode and then changes nothing because of IF
        // NOT EXISTS.
        String name = "tasks_admin";
        db.execSQL(String.format(CREATE_TABLE_SQL, name));

        final String idx = "index_" + name;
        createIndex(db, idx, name);

        db.execSQL(String.format(CREATE_TABLE_SQL, getTableName()));

        final String index = "index_" + getTableName();
        createIndex(db, index, getTableName());
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrade and upgrade both discard all task data and recreate the tables.
        dropAllTaskTables(db);
        onCreate(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAllTaskTables(db);
        onCreate(db);
    }
}
