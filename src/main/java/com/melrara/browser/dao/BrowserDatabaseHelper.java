/*
 * Opens the app's "browser" SQLite database through a lazily created singleton ORMLite helper at
 * schema version 5, and owns its schema. A new database takes the same path as an upgrade, because
 * onCreate calls onUpgrade with an old version of 0. onUpgrade first makes sure all five entity
 * tables exist, then runs migration blocks gated on the old version. Two private helpers add
 * columns to the recommend table and backfill them. Each step catches and logs its own errors, so
 * one failed step does not stop the later ones.
 */
package com.melrara.browser.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.melrara.browser.BrowserApp;
import com.melrara.browser.activity.recommend.RecommendIconPicker;
import com.melrara.browser.bean.AdvBlockWhite;
import com.melrara.browser.bean.BookmarkItem;
import com.melrara.browser.bean.HistoryItem;
import com.melrara.browser.bean.InputRecentItem;
import com.melrara.browser.bean.RecommendItem;
import com.melrara.framework.util.LogUtils;

public class BrowserDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static BrowserDatabaseHelper instance;

    private BrowserDatabaseHelper(Context context, String databaseName) {
        // Raising this number makes Android call onUpgrade with the stored version as oldVersion.
        super(context, databaseName, null, 5);
    }

    public static BrowserDatabaseHelper getInstance(){
        if(instance==null) {
            synchronized (BrowserDatabaseHelper.class){
                if(instance==null) {
                    instance = new BrowserDatabaseHelper(BrowserApp.getAppContext(), "browser");
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource){
        // An old version of 0 makes a fresh database run every migration block after its tables
        // are created.
        onUpgrade(database, connectionSource, 0, 0);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion){
        try {
            // createTableIfNotExists leaves existing tables untouched, so running it on every
            // upgrade only adds the tables that are missing.
            TableUtils.createTableIfNotExists(connectionSource, InputRecentItem.class);
            TableUtils.createTableIfNotExists(connectionSource, BookmarkItem.class);
            TableUtils.createTableIfNotExists(connectionSource, HistoryItem.class);
            TableUtils.createTableIfNotExists(connectionSource, RecommendItem.class);
            TableUtils.createTableIfNotExists(connectionSource, AdvBlockWhite.class);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        if(oldVersion<2){
            //version 2
            try {
                // The five ALTERs share one try. If one throws, for instance because the column
                // already exists, the ones after it are skipped.
                database.execSQL("ALTER TABLE bookmark ADD COLUMN user TEXT DEFAULT('admin');");
                database.execSQL("ALTER TABLE recommend ADD COLUMN user TEXT DEFAULT('admin');");
                database.execSQL("ALTER TABLE inputrecent ADD COLUMN user TEXT DEFAULT('admin');");
                database.execSQL("ALTER TABLE history ADD COLUMN user TEXT DEFAULT('admin');");
                database.execSQL("ALTER TABLE advblockwhite ADD COLUMN user TEXT DEFAULT('admin');");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
			    // Sets user to admin on every existing history row, one row at a time, matched by
			    // id.
			    Cursor cursor = database.rawQuery("SELECT id,user FROM history",null);
			    while (cursor.moveToNext()) {
			        int id = cursor.getInt(0);
			        ContentValues values = new ContentValues();
			        values.put("user","admin");
			        long result = database.update("history", values, "id=" + String.valueOf(id), null);
			        LogUtils.logDebug("update result=" + String.valueOf(result));
			    }
			    cursor.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
        }

        if(oldVersion<3){
            addIconResColumn(database);
        }

        // No block is gated on version 4, so any oldVersion below 5 runs the channel step.
        if(oldVersion<5){
            addChannelColumn(database);
        }
    }

    /**
     * Adds the channel column, then sets channel to "cn" on every recommend row. Rows whose
     * iconRes is nonzero also get a new random icon and color, so a row with iconRes 0 receives
     * only channel=cn.
     */
    private static void addChannelColumn(SQLiteDatabase database){
        try {
            database.execSQL("ALTER TABLE recommend ADD COLUMN channel TEXT;");
            Cursor cursor = database.rawQuery("SELECT id,channel,iconRes from recommend ",null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                int iconRes = cursor.getInt(2);
                ContentValues values = new ContentValues();
                if(iconRes!=0){
                    int[] iconAndColor = RecommendIconPicker.randomIconAndColor();
                    values.put("iconRes", iconAndColor[0]);
                    values.put("color", iconAndColor[1]);
                }

                values.put("channel","cn");

                long result = database.update("recommend", values, "id=" + String.valueOf(id), null);
                LogUtils.logDebug("update result=" + String.valueOf(result));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds iconRes, then gives each recommend row whose icon is null a random icon resource and
     * color from RecommendIconPicker, written back by id.
     */
    private static void addIconResColumn(SQLiteDatabase database){
        try {
            database.execSQL("ALTER TABLE recommend ADD COLUMN iconRes INTERGER ;");
            Cursor cursor = database.rawQuery("SELECT id,color,iconRes,icon from recommend where icon is null",null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                ContentValues values = new ContentValues();
                int[] randomIconAndColor = RecommendIconPicker.randomIconAndColor();
                values.put("iconRes", randomIconAndColor[0]);
                values.put("color", randomIconAndColor[1]);

                long result = database.update("recommend", values, "id=" + String.valueOf(id), null);
                LogUtils.logDebug("update result=" + String.valueOf(result));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
