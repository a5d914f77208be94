/*
 * Robolectric tests for the browser's database layer: bookmarks, history, recent inputs and home
 * shortcuts are written and read through their DAO singletons, and tests switch
 * GlobalConfig.currentUser to check that rows stay with the user who wrote them. start resets the
 * static config and empties the four data tables before every test, and end resets the config
 * again, so no test depends on what an earlier one left behind. The last test builds the first
 * schema by hand in an in-memory database, runs the helper's onUpgrade on it and reads the result
 * back through rows.
 */
package com.melrara.browser.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.melrara.browser.GlobalConfig;
import com.melrara.browser.bean.BookmarkItem;
import com.melrara.browser.bean.HistoryItem;
import com.melrara.browser.bean.InputRecentItem;
import com.melrara.browser.bean.RecommendItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserDataTest {
    /**
     * A user id different from the default user's, used as the private-browsing user whose rows
     * must not mix with the default user's.
     */
    private static final String PRIVACY_USER = "4321";

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // GlobalConfig is static state shared by every test in the process; reset returns it to
        // the default user, as the isolation test also relies on, and the recommend channel is
        // then pinned to one value for all tests here.
        GlobalConfig.reset();
        GlobalConfig.recommendChannel = "us";
        // The helper and the DAOs are singletons that outlive a test: start from empty tables.
        SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getWritableDatabase();
        // A null where clause deletes every row; advblockwhite is not in this list, so its rows
        // survive between tests.
        for (String table : new String[] {"bookmark", "history", "inputrecent", "recommend"}) {
            db.delete(table, null, null);
        }
    }

    @After
    public void end() {
        GlobalConfig.reset();
    }

    private static BookmarkItem bookmark(String url) {
        BookmarkItem item = new BookmarkItem();
        item.setUrl(url);
        item.setTitle(url);
        // Bookmarks get the current time because none of these tests depends on bookmark order.
        item.setCreateAt(System.currentTimeMillis());
        return item;
    }

    /**
     * History items take an explicit time so that the tests control which entry counts as newest.
     */
    private static HistoryItem history(String url, String title, long at) {
        HistoryItem item = new HistoryItem();
        item.setUrl(url);
        item.setTitle(title);
        item.setCreateAt(at);
        return item;
    }

    private static RecommendItem shortcut(String url) {
        RecommendItem item = new RecommendItem();
        item.setUrl(url);
        item.setTitle(url);
        return item;
    }

    @Test
    public void eachUserSeesOnlyOwnBookmarksHistoryAndInputs() {
        BookmarkDao.getInstance().insert(bookmark("http://a.example/"));
        HistoryDao.getInstance().save(history("http://a.example/", "A", 1));
        InputRecentItem input = new InputRecentItem();
        input.setContent("news");
        InputRecentDao.getInstance().insert(input);

        // From here on every DAO call works as the private-browsing user until GlobalConfig.reset
        // switches back to the default user.
        GlobalConfig.currentUser = PRIVACY_USER;
        assertTrue(BookmarkDao.getInstance().findAll().isEmpty());
        assertFalse(BookmarkDao.getInstance().isBookmarked("http://a.example/"));
        assertTrue(HistoryDao.getInstance().findAll().isEmpty());
        assertTrue(InputRecentDao.getInstance().queryAll().isEmpty());
        BookmarkDao.getInstance().insert(bookmark("http://b.example/"));
        HistoryDao.getInstance().save(history("http://b.example/", "B", 2));
        // These clears run as the private-browsing user, so the checks after the reset show
        // whether they touched only that user's rows.
        HistoryDao.getInstance().clear();
        InputRecentDao.getInstance().clear();

        GlobalConfig.reset();
        List<BookmarkItem> bookmarks = BookmarkDao.getInstance().findAll();
        assertEquals(1, bookmarks.size());
        assertEquals("http://a.example/", bookmarks.get(0).getUrl());
        // isBookmarkedForUser names the user explicitly, so the private user's bookmark can be
        // checked while the default user is current.
        assertTrue(BookmarkDao.getInstance().isBookmarkedForUser("http://b.example/", PRIVACY_USER));
        // The privacy user's clear left the normal user's history and inputs alone.
        assertEquals(1, HistoryDao.getInstance().findAll().size());
        assertEquals("news", InputRecentDao.getInstance().queryAll().get(0).getContent());
    }

    @Test
    public void aRevisitedPageOrInputMovesToTheTopInsteadOfRepeating() {
        HistoryDao history = HistoryDao.getInstance();
        history.save(history("http://a.example/", "A", 1));
        history.save(history("http://b.example/", "B", 2));
        // Saving the same URL again with a later time is expected to replace the first entry, not
        // add one: two pages remain, and the newest, with its new title, comes first.
        history.save(history("http://a.example/", "A again", 3));
        List<HistoryItem> pages = history.findAll();
        assertEquals(2, pages.size());
        assertEquals("A again", pages.get(0).getTitle());

        // Recent inputs: the 10 newest, a repeated one on top.
        for (int i = 0; i < 12; i++) {
            InputRecentItem item = new InputRecentItem();
            item.setContent("word" + i);
            item.setCreateAt(1000 + i);
            InputRecentDao.getInstance().insert(item);
        }
        // After the loop only word2 to word11 are kept, with times 1002 to 1011; re-entering word0
        // is expected to put it on top, leaving word0, word11, word10 and so on down to word3,
        // still 10 entries.
        InputRecentItem again = new InputRecentItem();
        again.setContent("word0");
        InputRecentDao.getInstance().insert(again);
        List<InputRecentItem> inputs = InputRecentDao.getInstance().queryAll();
        assertEquals(10, inputs.size());
        assertEquals("word0", inputs.get(0).getContent());
        assertEquals("word11", inputs.get(1).getContent());
    }

    @Test
    public void homeShortcutsStopAtFifteenPerUserAndRefuseARepeat() {
        RecommendDao shortcuts = RecommendDao.getInstance();
        List<RecommendItem> defaults = new ArrayList<>();
        // Fourteen defaults leave room for exactly one more shortcut before the cap of fifteen.
        for (int i = 0; i < 14; i++) {
            defaults.add(shortcut("http://s" + i + ".example/"));
        }
        shortcuts.saveAll(defaults);
        // insert is expected to return 1 when the shortcut is added, -1 once the user already has
        // fifteen, and 0 for a URL that user already has, as the private-user part checks.
        assertEquals(1, shortcuts.insert(shortcut("http://added.example/")));
        assertEquals(-1, shortcuts.insert(shortcut("http://full.example/")));
        List<RecommendItem> shown = shortcuts.getDisplayItems();
        assertEquals(15, shown.size());
        // The fifteenth shortcut, the one added by insert, carries index 14, so indexes run from 0
        // in display order.
        assertEquals(14, shown.get(14).getIndex());
        // Without an icon of its own a shortcut gets a built-in icon and colour.
        assertNotEquals(0, shown.get(0).getIconRes());

        // The private user starts with no shortcuts even though the default user has fifteen.
        GlobalConfig.currentUser = PRIVACY_USER;
        assertTrue(shortcuts.getDisplayItems().isEmpty());
        // List.of gives an immutable list, so it is copied into an ArrayList before being passed
        // to saveAll.
        shortcuts.saveAll(new ArrayList<>(List.of(shortcut("http://s0.example/"))));
        assertEquals(0, shortcuts.insert(shortcut("http://s0.example/")));
        assertEquals(1, shortcuts.getDisplayItems().size());
    }

    @Test
    public void upgradeFromTheFirstSchemaKeepsTheRows() {
        // The tables as they stood before the user (2), iconRes (3) and channel (5) columns.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE bookmark (id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, url VARCHAR, iconBytes BLOB, createAt BIGINT)");
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, url VARCHAR, iconBytes BLOB, createAt BIGINT)");
        db.execSQL("CREATE TABLE inputrecent (id INTEGER PRIMARY KEY AUTOINCREMENT, content VARCHAR, createAt BIGINT)");
        db.execSQL("CREATE TABLE recommend (id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, url VARCHAR, icon VARCHAR, iconBytes BLOB, color INTEGER, `index` INTEGER)");
        db.execSQL("CREATE TABLE advblockwhite (id INTEGER PRIMARY KEY AUTOINCREMENT, hostName VARCHAR, createAt BIGINT)");
        db.execSQL("INSERT INTO bookmark (title, url, createAt) VALUES ('A', 'http://a.example/', 1)");
        db.execSQL("INSERT INTO history (title, url, createAt) VALUES ('A', 'http://a.example/', 1)");
        db.execSQL("INSERT INTO recommend (title, url, color, `index`) VALUES ('S', 'http://s.example/', 0, 0)");

        // The raw database is wrapped in an ORMLite connection source so the upgrade from version
        // 1 to 5 runs on this in-memory copy and not on the helper's own database.
        BrowserDatabaseHelper.getInstance().onUpgrade(db, new AndroidConnectionSource(db), 1, 5);

        // Rows that existed before the user column was added are expected to belong to the user
        // "admin" after the upgrade.
        assertEquals(List.of("A|admin"), rows(db, "SELECT title, user FROM bookmark"));
        assertEquals(List.of("A|admin"), rows(db, "SELECT title, user FROM history"));
        // iconRes != 0 evaluates to 1 or 0, so a trailing "1" shows the old shortcut received a
        // non-zero icon resource; its channel is expected to be "cn".
        List<String> shortcut = rows(db, "SELECT url, user, channel, iconRes != 0 FROM recommend");
        assertEquals(List.of("http://s.example/|admin|cn|1"), shortcut);
        db.close();
    }

    /**
     * Turns each result row into one string with its columns joined by "|", in the order of the
     * select; for example, a bookmark with title A and user admin becomes "A|admin". The cursor is
     * closed by try-with-resources.
     */
    private static List<String> rows(SQLiteDatabase db, String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
