/*
 * Exercises the home shortcut grid of BrowserActivity and the screens it opens. The tests open and
 * delete a tile, add a shortcut by typing or by picking a bookmark in AddRecommendActivity, edit
 * an existing one, and scan a QR code through CaptureActivity. Each test first removes the stored
 * shortcuts and the key_recommend_edit preferences, builds the browser, and waits until the grid
 * holds 11 items and a tab exists. Tiles are reached by laying out the RecyclerView by hand, so
 * that view holders exist. Page loads are checked through the shadow WebView's last loaded URL.
 */
package com.melrara.browser.activity.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.melrara.browser.webcore.BrowsingTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melrara.browser.R;
import com.melrara.browser.activity.BrowserActivity;
import com.melrara.browser.activity.tab.TabManager;
import com.melrara.browser.bean.BookmarkItem;
import com.melrara.browser.bean.RecommendItem;
import com.melrara.browser.dao.BookmarkDao;
import com.melrara.browser.dao.RecommendDao;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.view.RecommendView;
import com.zbar.lib.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** Home shortcuts (grid, open, delete, AddRecommendActivity) and the QR scan from home. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutJobsTest {
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity browser;
    private RecyclerView grid;

    private static void idle() {
        // Each call advances the main looper's clock by 300 ms and runs everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Before
    public void start() {
        // Nulls the static tab manager before building the browser, so this test does not start
        // from an earlier one's.
        TabManager.instance = null;
        // AppSettings and the DAOs outlive a test: start from the seeded default shortcuts
        for (RecommendItem item : RecommendDao.getInstance().getDisplayItems()) RecommendDao.getInstance().remove(item);
        // Removes every preference whose key starts with key_recommend_edit. commit() writes
        // synchronously, so the browser built next reads the cleared values.
        SharedPreferences prefs = AppSettings.getInstance().prefs;
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("key_recommend_edit")) prefs.edit().remove(key).commit();
        }
        controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        browser = controller.get();
        grid = (RecyclerView) ((RecommendView) browser.findViewById(R.id.recommend_view)).getChildAt(0);
        // 11 is the ten seeded shortcuts plus the "+" card, and the current tab must exist before
        // tiles are tapped.
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 11 && TabManager.getInstance(browser).getCurrentTab() != null));
    }

    @After
    public void end() {
        // Destroys the browser and runs its teardown posts, so nothing from it reaches the next
        // test.
        controller.pause().stop().destroy();
        idle();
    }

    /**
     * Without measure and layout the RecyclerView has no view holders, and
     * findViewHolderForAdapterPosition finds none. It is measured exactly 1080 px wide and up to
     * 4000 px tall, then laid out at its measured height, so the tiles used here are bound.
     */
    private View tile(int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private String loadedUrl() {
        // The tab's webView wraps an Android WebView reached through getView. Its shadow records
        // the last URL passed to loadUrl.
        WebView view = (WebView) TabManager.getInstance(browser).getCurrentTab().webView.webView.getView();
        return shadowOf(view).getLastLoadedUrl();
    }

    private AddRecommendActivity openAdd() {
        // The last adapter item is the "+" card, which starts AddRecommendActivity.
        tile(grid.getAdapter().getItemCount() - 1).performClick();
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(AddRecommendActivity.class.getName(), next.getComponent().getClassName());
        AddRecommendActivity add = Robolectric.buildActivity(AddRecommendActivity.class, next).setup().get();
        idle();
        return add;
    }

    /**
     * Child 2 of the title bar is the confirm control. Idling after the click runs what the save
     * posts.
     */
    private static void confirm(AddRecommendActivity add) {
        ((ViewGroup) add.findViewById(R.id.tbv_add_recommend)).getChildAt(2).performClick();
        idle();
    }

    private static void type(AddRecommendActivity add, String name, String url) {
        ((EditText) add.findViewById(R.id.speeddial_edit_name)).setText(name);
        ((EditText) add.findViewById(R.id.speeddial_edit_url)).setText(url);
    }

    /**
     * Returns the first shown shortcut with this URL, or null; null entries in the list are
     * skipped.
     */
    private RecommendItem find(String url) {
        for (RecommendItem item : RecommendDao.getInstance().getDisplayItems()) {
            if (item != null && url.equals(item.getUrl())) return item;
        }
        return null;
    }

    @Test
    public void tapOpensAndLongPressDeletes() {
        // Kept before the delete, so its URL can be checked afterwards.
        RecommendItem first = RecommendDao.getInstance().getDisplayItems().get(0);
        tile(0).performClick();
        assertTrue(waitFor(() -> first.getUrl().equals(loadedUrl())));

        tile(0).performLongClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // After the delete, the grid drops from 11 to 10 items and the shortcut's URL is gone from
        // the DAO.
        menu.performItemClick(null, 1, 1); // delete
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 10));
        assertEquals(null, find(first.getUrl()));
    }

    @Test
    public void typedShortcutShowsOnHomeAndDuplicateIsRefused() {
        AddRecommendActivity add = openAdd();
        type(add, "Mine", "http://mine.example/");
        confirm(add);
        assertTrue(add.isFinishing());
        // The typed shortcut joins the grid, so the count goes from 11 to 12.
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 12));
        RecommendItem mine = find("http://mine.example/");
        assertNotNull(mine);
        assertEquals("Mine", mine.getTitle());

        AddRecommendActivity again = openAdd();
        // The same URL under another name is refused: the activity stays open. The DAO still holds
        // 11, the ten seeded shortcuts plus "Mine", because the "+" card is not stored.
        type(again, "Other", "http://mine.example/");
        confirm(again);
        assertTrue(!again.isFinishing());
        assertEquals(11, RecommendDao.getInstance().getDisplayItems().size());
    }

    @Test
    public void bookmarkPickIsAddedAndExistingPickIsEdited() {
        BookmarkItem mark = new BookmarkItem();
        mark.setTitle("Marked");
        mark.setUrl("http://marked.example/");
        BookmarkDao.getInstance().insert(mark);

        AddRecommendActivity add = openAdd();
        ListView marks = add.bookmarkFragment.mListView;
        marks.getAdapter(); // bound at creation
        // Clicking the bookmark row must copy its URL into the edit field, which confirm then
        // saves as a shortcut.
        marks.performItemClick(null, 0, 0);
        assertEquals("http://marked.example/", ((EditText) add.findViewById(R.id.speeddial_edit_url)).getText().toString());
        confirm(add);
        assertNotNull(find("http://marked.example/"));

        // edit an existing shortcut's URL: updated in place, its old icon dropped
        AddRecommendActivity edit = openAdd();
        // The added list shows existing shortcuts. Row 0 is read before the click, so its title
        // can be compared after its URL is changed.
        RecommendItem picked = (RecommendItem) edit.addedFragment.mListView.getItemAtPosition(0);
        edit.addedFragment.mListView.performItemClick(null, 0, 0);
        ((EditText) edit.findViewById(R.id.speeddial_edit_url)).setText("http://edited.example/");
        confirm(edit);
        assertTrue(edit.isFinishing());
        RecommendItem edited = find("http://edited.example/");
        assertNotNull(edited);
        assertEquals(picked.getTitle(), edited.getTitle());
        // Changing the URL must clear the stored icon while keeping the title.
        assertEquals(null, edited.getIcon());
        assertEquals(12, RecommendDao.getInstance().getDisplayItems().size());
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 13));
    }

    @Test
    public void scannedQrTextOpensInTheTab() throws Exception {
        // Encodes the URL into a 200×200 QR matrix and paints it black and white pixel by pixel
        // into a bitmap.
        BitMatrix matrix = new QRCodeWriter().encode("http://scanned.example/", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                picture.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // Written as camera.png in the cache directory before the scan starts; the URL checked at
        // the end depends on the capture screen decoding this picture.
        try (FileOutputStream out = new FileOutputStream(new File(browser.getCacheDir(), "camera.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(browser.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        browser.findViewById(R.id.iv_zbar_icon).performClick();
        // The scan is started for a result. The test builds CaptureActivity from that intent and
        // later hands its result back with receiveResult, as the system would.
        Intent scan = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The capture screen must have set RESULT_OK during setup alone, with no further input.
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(browser).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertTrue(waitFor(() -> "http://scanned.example/".equals(loadedUrl())));
    }
}
