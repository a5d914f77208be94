/*
 * Tests FavoriteHistoryActivity the way a user reaches it. Each test empties bookmarks and
 * history, builds a fresh BrowserActivity, and opens the screen through the bottom-bar menu. It
 * then works the long-press popup, the search box, batch delete and the confirm dialog, and checks
 * both the adapters and the DAOs. Started activities are read from shadows and built here by hand,
 * and the editor's result is passed back to onActivityResult by hand. History is saved under
 * GlobalConfig.currentUser, which visit switches only around the save, so another user's entries
 * can be shown to stay apart. A tap on a row must finish the screen and load its URL in the
 * browser's current tab.
 */
package com.melrara.browser.activity.bookmark;

import static org.junit.Assert.*;
import static com.melrara.browser.webcore.BrowsingTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrara.browser.GlobalConfig;
import com.melrara.browser.R;
import com.melrara.browser.activity.BrowserActivity;
import com.melrara.browser.activity.tab.TabManager;
import com.melrara.browser.bean.BookmarkItem;
import com.melrara.browser.bean.HistoryItem;
import com.melrara.browser.bean.RecommendItem;
import com.melrara.browser.dao.BookmarkDao;
import com.melrara.browser.dao.HistoryDao;
import com.melrara.browser.dao.RecommendDao;
import com.melrara.browser.view.dialog.MenuPopupDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The bookmarks and history tabs, opened from the browser's menu. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksHistoryTest {
    /**
     * One day in milliseconds, used to date a visit into an earlier day's group than now.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private BrowserActivity browser;
    private org.robolectric.android.controller.ActivityController<BrowserActivity> controller;

    @Before
    public void start() {
        // The DAOs are singletons that outlive a test, so both stores are emptied first. The
        // static TabManager instance is nulled before the browser is built, so the test does not
        // start from an earlier test's tab manager.
        BookmarkDao.getInstance().removeAll(BookmarkDao.getInstance().findAll());
        HistoryDao.getInstance().clear();
        com.melrara.browser.activity.tab.TabManager.instance = null;
        controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        browser = controller.get();
        // Runs the startup work the browser posted during setup.
        idle();
    }

    /** The browser leaves the event bus, so a later test's events reach its own screen only. */
    @After
    public void user() {
        // Driving the whole lifecycle to destroy, then idling, lets the browser's teardown posts
        // run before the next test.
        controller.pause().stop().destroy();
        idle();
        // If an assertion fails while the history test has switched to user 4321, the user would
        // stay switched; this restores the default either way.
        GlobalConfig.currentUser = GlobalConfig.DEFAULT_USER;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Bottom bar → menu → "bookmarks/history", as the user opens the screen. */
    private FavoriteHistoryActivity openFromMenu() {
        // the bottom bar's menu opens once the first tab exists
        assertTrue(waitFor(() -> com.melrara.browser.activity.tab.TabManager.getInstance(browser).getCurrentTab() != null));
        com.melrara.browser.webcore.BrowsingTest.tapShown(browser.findViewById(R.id.rl_bottom_bar_menu));
        idle();
        // The menu is a dialog fragment that can sit in a child fragment manager, so find searches
        // the fragments recursively.
        MenuPopupDialog menu = find(browser.getSupportFragmentManager());
        assertNotNull(menu);
        AdapterView<?> grid = menu.getView().findViewById(R.id.agv_menu);
        // Item 1 of the menu grid is the bookmarks/history entry. performItemClick needs a row
        // view, so the adapter builds one.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // The menu starts the screen from the browser; the test builds it with that intent instead
        // of the system doing so.
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(FavoriteHistoryActivity.class.getName(), next.getComponent().getClassName());
        FavoriteHistoryActivity screen = Robolectric.buildActivity(FavoriteHistoryActivity.class, next).setup().get();
        idle();
        return screen;
    }

    /**
     * Depth-first over each fragment and its child manager; returns the first MenuPopupDialog
     * found, or null.
     */
    private static MenuPopupDialog find(android.support.v4.app.FragmentManager fm) {
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            MenuPopupDialog m = f instanceof MenuPopupDialog ? (MenuPopupDialog) f : find(f.getChildFragmentManager());
            if (m != null) return m;
        }
        return null;
    }

    /**
     * Calls the long-click listener directly with rawPos as the position, then clicks row choice
     * of the latest PopupWindow with a null view. In these tests the bookmark menu uses choice 0
     * for new tab, 2 for add to home, 3 for edit and 4 for batch select; the history menu uses 0
     * for delete.
     */
    private static void longPressMenu(AdapterView<?> list, int position, int rawPos, int choice) {
        list.getOnItemLongClickListener().onItemLongClick(list, list, rawPos, 0);
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, choice, choice);
        idle();
    }

    /**
     * The first idle lets the delete action show its dialog; the last one runs the work the
     * confirm posts.
     */
    private static void confirmDialog() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_dialog_confirm).performClick();
        idle();
    }

    /**
     * createAt sets the list order: newest first, so Beta at 2000 comes before Alpha at 1000 at
     * position 0.
     */
    private static BookmarkItem mark(String title, String url, long at) {
        BookmarkItem b = new BookmarkItem();
        b.setTitle(title);
        b.setUrl(url);
        b.setCreateAt(at);
        BookmarkDao.getInstance().insert(b);
        return b;
    }

    @Test
    public void bookmarksListFilterEditAddToHomeNewTabBatchDeleteAndOpen() {
        mark("Alpha", "https://alpha.example/", 1000);
        mark("Beta", "https://beta.example/", 2000);
        FavoriteHistoryActivity screen = openFromMenu();
        ListView list = screen.findViewById(R.id.bookmark_listview);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("Beta", ((BookmarkItem) list.getAdapter().getItem(0)).getTitle());

        TextView search = screen.findViewById(R.id.bookmark_search);
        // "alp" matches only Alpha, by title or URL; clearing the text brings back both rows.
        search.setText("alp");
        assertEquals(1, list.getAdapter().getCount());
        search.setText("");
        assertEquals(2, list.getAdapter().getCount());

        // edit: Beta gets a new title; then taking Alpha's URL is refused
        longPressMenu(list, 0, 0, 3);
        // The edit activity may be started through the application or through the screen, so both
        // shadows are checked.
        Intent edit = shadowOf(browser.getApplication()).getNextStartedActivity();
        if (edit == null) edit = shadowOf(screen).getNextStartedActivity();
        FavoriteEditActivity editor = Robolectric.buildActivity(FavoriteEditActivity.class, edit).setup().get();
        ((TextView) editor.findViewById(R.id.favorite_edit_title)).setText("Beta 2");
        editor.findViewById(R.id.favorite_edit_confirm).performClick();
        // Hands the editor's real result to the screen, as the system would once the editor
        // finishes.
        screen.onActivityResult(BrowserFavoritePage.REQUEST_EDIT_FAVORITE, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Beta 2", BookmarkDao.getInstance().findByUrl("https://beta.example/").getTitle());
        // A crafted result that gives row 0 (Beta) Alpha's URL; the check below shows Beta's
        // record is still under its own URL with its title.
        screen.onActivityResult(BrowserFavoritePage.REQUEST_EDIT_FAVORITE, Activity.RESULT_OK,
                new Intent().putExtra("pos", 0).putExtra("title", "Beta 2").putExtra("url", "https://alpha.example/"));
        assertEquals("Beta 2", BookmarkDao.getInstance().findByUrl("https://beta.example/").getTitle());

        // add to home shortcuts, then open in a new tab
        longPressMenu(list, 0, 0, 2);
        // getDisplayItems may hold null entries, so each one is null-checked before its URL is
        // compared.
        boolean onHome = false;
        for (RecommendItem r : RecommendDao.getInstance().getDisplayItems()) {
            onHome |= r != null && "https://beta.example/".equals(r.getUrl());
        }
        assertTrue(onHome);
        // The tab count is taken before item 0 on row 1 opens Alpha, so the new tab shows as
        // exactly one more.
        int tabs = TabManager.getInstance(browser).getTabCount();
        longPressMenu(list, 1, 1, 0);
        assertEquals(tabs + 1, TabManager.getInstance(browser).getTabCount());

        // batch delete: select both, delete, confirm; selection mode ends
        longPressMenu(list, 0, 0, 4);
        // In selection mode the bottom bar shows, and the two clicks below select rows instead of
        // opening them.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.favorite_bottom).getVisibility());
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        screen.findViewById(R.id.favorite_bottom_delete).performClick();
        confirmDialog();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, BookmarkDao.getInstance().findAll().size());
        // After the confirmed delete, the adapter must leave selection mode and drop every
        // selected URL.
        BookmarkAdapter adapter = (BookmarkAdapter) list.getAdapter();
        assertFalse(adapter.selectionMode);
        assertTrue(adapter.selectedUrls.isEmpty());

        // a tap opens the page in the browser and leaves the screen
        mark("Gamma", "https://gamma.example/", 3000);
        // Gamma was inserted straight into the DAO. The test relies on cancelling the search to
        // reload the list, so Gamma appears at position 0.
        screen.findViewById(R.id.bookmark_search_cancel).performClick();
        list.performItemClick(null, 0, 0);
        idle();
        assertTrue(screen.isFinishing());
        // The tap must load the bookmark in the browser's current tab, not in a new one.
        assertEquals("https://gamma.example/", TabManager.getInstance(browser).getCurrentTab().webView.getUrl());
    }

    private static void visit(String url, long at, String user) {
        GlobalConfig.currentUser = user;
        HistoryItem h = new HistoryItem();
        h.setUrl(url);
        h.setTitle(url.substring(8));
        h.setCreateAt(at);
        HistoryDao.getInstance().save(h);
        GlobalConfig.currentUser = GlobalConfig.DEFAULT_USER;
    }

    @Test
    public void historyByDayFilterDeleteClearAndOpen() {
        // "one" at now and "two" at now - 1000 share today's group, and "old" at now - DAY forms a
        // second group. The 4321 entry is not shown to the default user, which gives 2 groups with
        // 2 children in group 0.
        long now = System.currentTimeMillis();
        visit("https://one.example/", now, GlobalConfig.DEFAULT_USER);
        visit("https://two.example/", now - 1000, GlobalConfig.DEFAULT_USER);
        visit("https://old.example/", now - DAY, GlobalConfig.DEFAULT_USER);
        visit("https://other.example/", now, "4321");
        FavoriteHistoryActivity screen = openFromMenu();
        ((android.support.v4.view.ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        ExpandableListView list = screen.findViewById(R.id.history);
        HistoryAdapter adapter = (HistoryAdapter) list.getExpandableListAdapter();
        assertTrue(waitFor(() -> adapter.getGroupCount() == 2));
        assertEquals(2, adapter.getChildrenCount(0));
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        // editMode is set on the adapter directly, and a null convertView makes getChildView
        // inflate a new row, which must still show the delete box.
        adapter.editMode = true; // a freshly inflated row shows its delete box too
        assertEquals(View.VISIBLE, adapter.getChildView(0, 0, false, null, list)
                .findViewById(R.id.history_delete_checkbox).getVisibility());
        adapter.editMode = false;

        // The history page has its own search box with the same id, so it is looked up inside that
        // page's view.
        TextView search = screen.historyPage.getView().findViewById(R.id.bookmark_search);
        // Titles are lower case, so "OLD" matching "old.example/" shows that the filter ignores
        // case; one group is left.
        search.setText("OLD");
        assertEquals(1, adapter.getGroupCount());
        search.setText("");
        assertEquals(2, adapter.getGroupCount());

        // long-press "two" (flat position 2: header, one, two) and delete it
        longPressMenu(list, 2, 2, 0);
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals("https://one.example/", ((HistoryItem) adapter.getChild(0, 0)).getUrl());

        // Clear-all plus confirm removes only the default user's history; the entry of user 4321
        // is still there afterwards.
        screen.findViewById(R.id.afh_history_delete).performClick();
        confirmDialog();
        assertEquals(0, adapter.getGroupCount());
        assertEquals(0, HistoryDao.getInstance().findAll().size());
        GlobalConfig.currentUser = "4321";
        assertEquals(1, HistoryDao.getInstance().findAll().size());
        GlobalConfig.currentUser = GlobalConfig.DEFAULT_USER;

        // "old" was removed by the clear, so "three" is the only entry. At flat position 1,
        // position 0 is its day header.
        visit("https://three.example/", now, GlobalConfig.DEFAULT_USER);
        screen.historyPage.getView().findViewById(R.id.bookmark_search_cancel).performClick();
        list.performItemClick(null, 1, 1);
        idle();
        assertTrue(screen.isFinishing());
        assertEquals("https://three.example/", TabManager.getInstance(browser).getCurrentTab().webView.getUrl());
    }
}
