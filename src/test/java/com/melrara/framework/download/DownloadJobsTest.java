/*
 * Runs the browser's download flow end to end under Robolectric, from a page's download request
 * through the confirm dialog, the download engine's service and the database, down to the
 * downloads screens and the settings. A loopback HTTP server serves a fixed byte body, and its
 * "slow" paths stall halfway so that tests can pause, resume or delete a running download. The
 * `pump` and `waitFor` methods drive the main looper and start the engine's service by hand; every
 * test waits through them for database rows to change. `setUp` resets the storage, the
 * FileProvider cache, the tab singleton and the download table, and `tearDown` closes the screens,
 * clears three preferences and stops the engine and the server, so that no test sees another's
 * state.
 */
package com.melrara.framework.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.melrara.browser.R;
import com.melrara.browser.activity.BrowserActivity;
import com.melrara.browser.activity.download.DownloadActivity;
import com.melrara.browser.activity.download.DownloadDetailCategoryActivity;
import com.melrara.browser.activity.download.DownloadModifyNameActivity;
import com.melrara.browser.activity.settings.SettingActivity;
import com.melrara.browser.bean.EventInfo;
import com.melrara.framework.mime.MusicMimeType;
import com.melrara.framework.mime.OtherMimeType;
import com.melrara.framework.util.RedDotManager;
import com.melrara.framework.download.db.DatabaseHelper;
import com.melrara.framework.download.db.DownloadTask;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * From the app's start: a page's download through DownloadConfirmHandler and the engine
 * (FileDownloader's service brought up in-process), files from a loopback HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * The response body for every URL, 96 KiB (98304 bytes), so the length the page reports and
     * the bytes written to disk can both be compared with it.
     */
    private static final byte[] BODY = new byte[96 * 1024];

    static {
        // Fills the body with a pattern so that a misplaced range shows up in the byte comparison;
        // for example, byte 1 is 1*31+7 = 38.
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) (i * 31 + 7);
        }
        // The first five bytes are then overwritten with the fixed header named in the comment on
        // this line.
        System.arraycopy(new byte[]{0, 0, 0, 0x20, 0x66}, 0, BODY, 0, 5); // an mp4 by its header
    }

    /**
     * JUnit builds a new instance for each test, so the fields below, including the latches and
     * `browser`, start fresh in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    /**
     * Counted down once a slow response ends, whether it was sent in full or the client dropped
     * it; tests await it to know the paused connection is gone before resuming.
     */
    private final CountDownLatch slowEnded = new CountDownLatch(1);
    /**
     * Counted down when the server starts trickling a slow file's second half, so by then the
     * client has received at least the first 49152 bytes.
     */
    private final CountDownLatch halfSent = new CountDownLatch(1);
    /**
     * Created on the first started-service intent that `pump` sees, then reused for every later
     * intent, and destroyed in `tearDown`.
     */
    private ServiceController<FileDownloadService.SharedMainProcessService> engine;
    /**
     * Every screen opened by a test is kept here, so that `tearDown` can pause, stop and destroy
     * it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private BrowserActivity browser;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; `base` reads the actual port back after the
        // server starts.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Serves BODY, honouring "Range: bytes=N-"; a request for a whole "slow" file sends half at
            // once and trickles in the rest until the client goes away (pause).
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Takes the start of the range from the header; "bytes=49152-" gives from = 49152, and
            // no header gives 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            // An open-ended range, or no range at all, runs to the last byte (98303).
            // "bytes=10-20" gives to = 20, and the body length is then 20 + 1 - 10 = 11.
            int to = range == null || range.endsWith("-") ? BODY.length - 1 : Integer.parseInt(range.replaceAll(".*-", ""));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            if (range != null) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + BODY.length);
            }
            // The fixed length sent in the headers must match the bytes written below, or the
            // client sees a short or overlong body.
            exchange.sendResponseHeaders(range != null ? 206 : 200, to + 1 - from);
            // Only a request from byte 0 for a path containing "slow" stalls; a resumed request
            // (from > 0) gets its rest at once, and that is what lets a paused download finish
            // quickly.
            boolean slow = exchange.getRequestURI().getPath().contains("slow") && from == 0 && to > 0;
            try (OutputStream out = exchange.getResponseBody()) {
                // For a slow file, half is 49152: that much is sent at once and the remaining 48
                // chunks of 1024 bytes trickle out 100 ms apart, about 4.8 s. Otherwise half is to
                // + 1, so the whole range goes out in one write and the loop is skipped.
                int half = slow ? BODY.length / 2 : to + 1;
                out.write(BODY, from, half - from);
                out.flush();
                // The last chunk is clipped by Math.min so that it never writes past `to`.
                for (int i = half; i <= to; i += 1024) {
                    halfSent.countDown();
                    Thread.sleep(100);
                    out.write(BODY, i, Math.min(1024, to + 1 - i));
                    out.flush();
                }
            } catch (Exception ignored) {
                // the client went away (pause)
            } finally {
                // This runs in `finally`, so the latch counts down both when the body completes
                // and when a write fails because the client disconnected.
                if (slow) {
                    slowEnded.countDown();
                }
            }
        });
        // Each test's files are served from the "/files/" path; the single context on "/" handles
        // every path.
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";

        // Robolectric gives each test its own storage, while the download folder (DownloadConfig) and
        // the FileProvider's roots stay as first used: this test's storage is the download folder's.
        ShadowEnvironment.setExternalStorageDirectory(new File(DownloadConfig.DOWNLOAD_DIR).getParentFile().toPath());
        // Empties FileProvider's static cache of path strategies, so that content URIs are built
        // against the storage directory set on the line above rather than an earlier test's.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // The device's storage has room for the downloads (the folder is fixed at the first test).
        ShadowStatFs.registerStats(DownloadPrefs.getDefaultDownloadPath(app), 1000, 1000, 1000);
        // Grants storage permissions up front, so the download flow never stops at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The tab singleton outlives a test: each test's browser starts with fresh tabs.
        com.melrara.browser.activity.tab.TabManager.instance = null;
        // Deletes every download row, so rows from earlier tests cannot match the `row` lookups or
        // the category counts.
        DownloadDao.getInstance(app).getDatabase().delete(DatabaseHelper.getTableName(), null, null);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // Screens are closed before the engine is stopped, while their callbacks can still
            // reach a live service.
            screen.pause().stop().destroy();
        }
        // These three preferences are changed by the tests; removing them restores the defaults
        // (Wi-Fi only on) for the next test.
        for (String key : new String[]{"WIFI_REQUIRED", "AUTO_INSTALL_WHEN_DOWNLOAD_COMPLETED", "AUTO_DOWNLOAD_WHEN_APPLICATION_START"}) {
            app.getSharedPreferences("download_prefs", 0).edit().remove(key).commit();
        }
        // Pauses any running download and unbinds from the service before the engine is destroyed
        // and the server stopped, so no transfer is left writing into the next test's storage.
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
        if (engine != null) {
            engine.destroy();
        }
        server.stop(0);
        // Clears the FileProvider cache again, so that no roots built during this test carry over.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Idles the main looper and, as Android would, runs the engine's service when it is started. */
    private void pump() {
        // Robolectric records started services instead of running them; this loop delivers each
        // recorded intent to the single engine controller, as the system would.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (engine == null) {
                engine = Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, intent).create();
            }
            // The start id is always 1; each call delivers one recorded intent to
            // `onStartCommand`.
            engine.withIntent(intent).startCommand(0, 1);
        }
        // The engine hands its callbacks to the main thread in short delayed batches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Polls up to 500 times with 20 ms of sleep each, at least 10 s in all, pumping the engine on
     * every round. It then idles once more and asserts, so a condition that never holds fails the
     * test instead of hanging it.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            pump();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Starts the screen that the last screen started (of the given class) and keeps it to close after the test. */
    private <T extends Activity> T follow(Class<T> cls) {
        // Takes the oldest activity start still recorded by the application's shadow; the class
        // assertion catches a different screen having been started first.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // `setup` takes the activity through create, start and resume; the 1 s idle below runs the
        // work the screen posts with a delay.
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.add(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen.get();
    }

    private void openBrowser() {
        // Opens the browser without an intent, then posts an event carrying the page's URL on the
        // default EventBus so that a page is loaded.
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        screens.add(controller);
        browser = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EventBus.getDefault().post(new EventInfo(1001, base + "page.html", null, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the browser's page (opened once a test) report a download of the named file. */
    private BrowserActivity downloadFromPage(String name) {
        // Because a new test instance starts with `browser` null, the first call in each test
        // opens the browser and later calls reuse it.
        if (browser == null) {
            openBrowser();
        }
        WebView webView = find(browser.getWindow().getDecorView(), WebView.class);
        assertNotNull(webView);
        // Calls the WebView's DownloadListener directly, as the page would, with a fixed user
        // agent, no content disposition or MIME type, and BODY's length.
        DownloadListener listener = shadowOf(webView).getDownloadListener();
        listener.onDownloadStart(base + name, "UA", null, null, BODY.length);
        shadowOf(Looper.getMainLooper()).idle();
        return browser;
    }

    /**
     * Reads the whole download table and returns the first task with the name, or null if none
     * matches; the cursor is closed by try-with-resources.
     */
    private static DownloadTask row(String name) {
        // Uses the existing DAO instance; `setUp` has already created it with the application.
        try (android.database.Cursor rows = DownloadDao.getInstance(null).getDatabase()
                .query(DatabaseHelper.getTableName(), null, null, null, null, null, null)) {
            for (DownloadTask task : DownloadDao.toTaskList(rows)) {
                if (task.name.equals(name)) {
                    return task;
                }
            }
        }
        return null;
    }

    @Test
    public void pageDownloadCompletesIntoItsCategoryAndDeletes() throws Exception {
        // Turning Wi-Fi only off keeps the mobile-data warning from appearing, so OK starts the
        // download at once.
        DownloadPrefs.putBoolean(app, "WIFI_REQUIRED", false);
        BrowserActivity browser = downloadFromPage("song.mp3");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();

        File file = new File(DownloadPrefs.getDefaultDownloadPath(app), "song.mp3");
        // Waits for the row to reach status -3, the value this test treats as finished before it
        // reads the file.
        waitFor(() -> row("song.mp3") != null && row("song.mp3").status == -3);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        DownloadManager manager = DownloadManager.getInstance();
        // The .mp3 file is counted in the music category of the manager's categories.
        assertEquals(1, manager.countTasks(MusicMimeType.class));
        assertEquals("song.mp3", manager.getTasks(MusicMimeType.class).get(0).name);

        // The red dot counts the finished download and clears when the downloads screen opens.
        assertEquals(1, RedDotManager.getRedDotCount(app));
        // The confirm click also started the downloads screen; opening it is what clears the red
        // dot.
        Intent opened = shadowOf(browser).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(DownloadActivity.class, opened).setup();
        assertEquals(0, RedDotManager.getRedDotCount(app));

        DownloadTask task = row("song.mp3");
        // Passing true removes the file along with the row, as the two assertions below check.
        manager.deleteTask(task.downloadId, task.getFilePath(), true);
        assertEquals(null, row("song.mp3"));
        assertFalse(file.exists());
    }

    @Test
    public void pausedDownloadResumesToTheEnd() throws Exception {
        DownloadPrefs.putBoolean(app, "WIFI_REQUIRED", false);
        downloadFromPage("slow.bin");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        // Waits until the server is trickling the second half, so the pause falls in the middle of
        // the transfer.
        waitFor(() -> halfSent.getCount() == 0);

        DownloadManager manager = DownloadManager.getInstance();
        DownloadTask task = row("slow.bin");
        // Pauses the task through the engine by its id; the row's status is then expected to
        // become -2.
        manager.downloader.pause(task.downloadId);
        waitFor(() -> row("slow.bin").status == -2);
        // Resuming before the old connection ends could overlap two transfers; this waits up to 10
        // s for the server to see the disconnect.
        assertTrue(slowEnded.await(10, TimeUnit.SECONDS)); // the paused download's connection ended
        // DownloadingPage's resume of a file task.
        manager.downloadToFile(task.url, task.path, task.mime, false, null);
        waitFor(() -> row("slow.bin") != null && row("slow.bin").status == -3);
        assertArrayEquals(BODY, Files.readAllBytes(new File(task.path).toPath()));
    }

    @Test
    public void wifiOnlyOnMobileDataWarnsBeforeDownloading() throws Exception {
        // Wi-Fi only is the default, and the host's network is mobile data.
        downloadFromPage("movie.mp4");
        // The confirm dialog's OK leads to a second dialog instead of a download; the check below
        // requires it to be a different dialog that is showing.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.ok).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning != confirm && warning.isShowing());
        // The warning carries a "don't alert again" checkbox, and the row check below shows that
        // no task was created.
        assertNotNull(warning.findViewById(R.id.cb_not_alert));
        assertEquals(null, row("movie.mp4"));
    }

    @Test
    public void downloadedCategoriesReadTheSharedDatabaseAndLeaveItOpen() {
        DownloadDao dao = DownloadDao.getInstance(app);
        // Adds a row directly through the DAO, without the engine, and gives it the finished
        // status so that only the category queries are exercised.
        DownloadTask done = dao.addTask(base + "a.mp3", "a.mp3", DownloadPrefs.getDefaultDownloadPath(app) + "/a.mp3", false, 1, "audio/mpeg");
        done.status = -3;
        dao.updateTask(done);

        DownloadManager manager = DownloadManager.getInstance();
        assertEquals(1, manager.countTasks(MusicMimeType.class));
        assertEquals("a.mp3", manager.getTasks(MusicMimeType.class).get(0).name);
        // The .mp3 file lands only in the music category, so the "other" category stays at zero.
        assertEquals(0, manager.countTasks(OtherMimeType.class));
        // The shared database stays open for its other users.
        assertTrue(dao.getDatabase().isOpen());
    }

    /** The row's view in the screen's list (after a layout pass). */
    private static View rowOf(Activity screen, int list, int position) {
        // Off screen, a RecyclerView binds rows only during layout, so it is measured and laid out
        // at 480x800 first. A position outside that area has no holder, and `itemView` would then
        // throw.
        RecyclerView rows = screen.findViewById(list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Ticks "delete the files too" in the delete dialog and confirms it. */
    private static void confirmDeleteWithFiles() {
        // The delete dialog's option is ticked before OK, so the files are removed along with the
        // rows.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.tv_delete_select).performClick();
        dialog.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void renamedDownloadOpensAndDeletesFromItsCategory() throws Exception {
        DownloadPrefs.putBoolean(app, "WIFI_REQUIRED", false);
        downloadFromPage("movie.mp4");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's rename button starts the rename screen; `follow` picks it up.
        confirm.findViewById(R.id.modify_name).performClick();
        DownloadModifyNameActivity rename = follow(DownloadModifyNameActivity.class);
        ((EditText) rename.findViewById(R.id.modify_name)).setText("film.mp4");
        // The short idle lets the screen see the new text before the confirm image is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        com.melrara.browser.webcore.BrowsingTest.tapShown(((ViewGroup) rename.findViewById(R.id.tbv_setting)).getChildAt(3)); // the confirm image
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rename.isFinishing());
        // After the rename screen finishes, the still-open confirm dialog shows the new name, and
        // its OK downloads under that name.
        assertEquals("film.mp4", ((TextView) confirm.findViewById(R.id.download_name)).getText().toString());
        confirm.findViewById(R.id.ok).performClick();

        File file = new File(DownloadPrefs.getDefaultDownloadPath(app), "film.mp4");
        waitFor(() -> row("film.mp4") != null && row("film.mp4").status == -3);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));

        // Downloads → "Downloaded" → the video tile → the file's row opens it in a viewer.
        DownloadActivity screen = open(DownloadActivity.class, new Intent(app, DownloadActivity.class).putExtra("target", 1));
        GridView tiles = find(screen.findViewById(R.id.category_pagegridView), GridView.class);
        // The video tile shows a count of one, the renamed .mp4.
        assertEquals("1", ((TextView) tiles.getAdapter().getView(2, null, tiles).findViewById(R.id.count)).getText());
        tiles.getAdapter().getView(2, null, tiles).performClick();
        DownloadDetailCategoryActivity videos = follow(DownloadDetailCategoryActivity.class);
        rowOf(videos, R.id.downloaded_recyclerview, 0).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The viewer gets a content URI from the app's FileProvider rather than a file path, with
        // the MIME type taken from the extension.
        assertEquals("content://com.melrara.browser.provider/external/LanternBrowser/film.mp4", open.getData().toString());
        assertEquals("video/mp4", open.getType());

        // A long press enters delete mode; the row is picked and deleted with its file.
        rowOf(videos, R.id.downloaded_recyclerview, 0).performLongClick();
        rowOf(videos, R.id.downloaded_recyclerview, 0).performClick();
        videos.findViewById(R.id.downloaded_delete).performClick();
        confirmDeleteWithFiles();
        assertEquals(null, row("film.mp4"));
        assertFalse(file.exists());
    }

    @Test
    public void downloadingPageButtonsPauseResumeAndDeleteWithFiles() throws Exception {
        DownloadPrefs.putBoolean(app, "WIFI_REQUIRED", false);
        downloadFromPage("slow.bin");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        // The confirm's OK also started the downloads screen, so its downloading list shows the
        // running task.
        DownloadActivity downloads = follow(DownloadActivity.class);
        waitFor(() -> halfSent.getCount() == 0);
        Button action = rowOf(downloads, R.id.downloading_recyclerview, 0).findViewById(R.id.download_action);
        // The row's button reads "pause" while the download runs; clicking it pauses, and it then
        // reads "resume".
        waitFor(() -> action.getText().toString().equals(app.getString(R.string.pause)));
        action.performClick();
        waitFor(() -> row("slow.bin").status == -2 && action.getText().toString().equals(app.getString(R.string.resume)));
        // Waits for the server to see the paused connection close before resuming, as the previous
        // test does.
        assertTrue(slowEnded.await(10, TimeUnit.SECONDS));
        action.performClick();
        waitFor(() -> row("slow.bin").status == -3);
        assertArrayEquals(BODY, Files.readAllBytes(new File(row("slow.bin").path).toPath()));

        // Another slow download, deleted while it runs: the screen's delete button, pick, delete with files.
        downloadFromPage("slow2.bin");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        // The second confirm starts another downloads screen, which the test then uses for the
        // delete.
        downloads = follow(DownloadActivity.class);
        DownloadTask task = row("slow2.bin");
        // Waits for the engine to report some bytes for this task, so the delete lands while it is
        // running.
        waitFor(() -> FileDownloader.getImpl().getSoFar(task.downloadId) > 0);
        downloads.findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the screen's buttons take one click at a time
        rowOf(downloads, R.id.downloading_recyclerview, 0).performClick();
        downloads.findViewById(R.id.downloading_delete).performClick();
        confirmDeleteWithFiles();
        assertEquals(null, row("slow2.bin"));
        // Gives the engine time to stop the transfer and remove its files; both the target path
        // and the engine's temporary file must then be gone.
        Thread.sleep(300);
        assertFalse(new File(task.path).exists() || new File(FileDownloadUtils.getTempPath(task.path)).exists());
        // The downloading list is empty once the running task is deleted.
        assertEquals(0, ((RecyclerView) downloads.findViewById(R.id.downloading_recyclerview)).getAdapter().getItemCount());
    }

    /** Taps a settings row of the screen (its whole row, as the user does). */
    private static void tap(Activity screen, int id) {
        // Taps the row's root layout, not the switch inside it, then idles 500 ms for the row's
        // response.
        com.melrara.browser.webcore.BrowsingTest.tapShown(screen.findViewById(id).findViewById(R.id.rootLayout));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void downloadSettingsAreReadByTheDownloads() throws Exception {
        String dir = DownloadPrefs.getDefaultDownloadPath(app);
        // The last session's download that never finished (its folder is there).
        new File(dir).mkdirs();
        DownloadDao dao = DownloadDao.getInstance(app);
        // A row left with status 6 stands for a download from an earlier session; `init` below is
        // expected to finish it.
        DownloadTask left = dao.addTask(base + "left.bin", "left.bin", dir + "/left.bin", false, 1, null);
        left.status = 6;
        dao.updateTask(left);
        // The device's package manager reads the apk to come, and has an installer.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // Registers package info for the apk's future path and an installer that accepts content
        // URIs of the apk type, so the install intent has an activity to resolve to.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(dir + "/game.apk", game);
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter apks = new IntentFilter(Intent.ACTION_VIEW);
        apks.addCategory(Intent.CATEGORY_DEFAULT);
        apks.addDataScheme("content");
        apks.addDataType(APK);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apks);

        // Browser → menu → settings → download: the folder and the switches as stored; all three turned over.
        openBrowser();
        browser.findViewById(R.id.rl_bottom_bar_menu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        GridView menu = ((DialogFragment) browser.getSupportFragmentManager().findFragmentByTag("menu"))
                .getDialog().findViewById(R.id.agv_menu);
        // Menu item 4 opens the settings screen, as the `follow` below checks.
        menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
        SettingActivity settings = follow(SettingActivity.class);
        tap(settings, R.id.download_setting);
        TextView folder = settings.findViewById(R.id.download_path).findViewById(R.id.tv_righttext);
        // The folder row shows the default download path, and the view must be shown with a
        // nonzero width.
        assertEquals(dir, folder.getText());
        assertTrue(folder.isShown() && folder.getWidth() > 0);
        // Before the taps, Wi-Fi only is on and auto install is off, the defaults that `tearDown`
        // restores; each tap below flips one switch.
        assertTrue(((CheckBox) settings.findViewById(R.id.download_wifi_only).findViewById(R.id.rightswitch)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.download_auto_install).findViewById(R.id.rightswitch)).isChecked());
        tap(settings, R.id.download_wifi_only);
        tap(settings, R.id.download_auto_install);
        tap(settings, R.id.download_resume_at_start);

        // Resume at start: the next start (BrowserApp's init) finishes the left download.
        DownloadManager.getInstance().init(app);
        File leftFile = new File(dir, "left.bin");
        waitFor(() -> leftFile.length() == BODY.length);
        assertArrayEquals(BODY, Files.readAllBytes(leftFile.toPath()));

        // Wi-Fi only is off: on mobile data the download starts at once (no warning), and the apk installs when done.
        downloadFromPage("game.apk");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.ok).performClick();
        // No new dialog follows OK, because Wi-Fi only was turned off above.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == confirm);
        assertEquals(DownloadActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> row("game.apk") != null && row("game.apk").status == -3);
        // Auto install is on, so completion starts the install intent for the downloaded apk.
        assertInstalls(shadowOf(app).getNextStartedActivity(), "game.apk");

        // The apk category lists it as not installed; its row installs it.
        DownloadActivity downloads = open(DownloadActivity.class, new Intent(app, DownloadActivity.class).putExtra("target", 1));
        GridView tiles = find(downloads.findViewById(R.id.category_pagegridView), GridView.class);
        // Tile 0 is the apk category; its row reports the apk as not installed, and clicking the
        // row starts the install intent again.
        tiles.getAdapter().getView(0, null, tiles).performClick();
        DownloadDetailCategoryActivity apps = follow(DownloadDetailCategoryActivity.class);
        View row = rowOf(apps, R.id.downloaded_recyclerview, 0);
        assertEquals(app.getString(R.string.download_not_installed), ((TextView) row.findViewById(R.id.download_status)).getText());
        row.performClick();
        assertInstalls(shadowOf(app).getNextStartedActivity(), "game.apk");

        // The "Downloaded" page's delete button deletes every finished download, files too.
        downloads.findViewById(R.id.iv_delete).performClick();
        confirmDeleteWithFiles();
        assertEquals(0, DownloadManager.getInstance().getCompletedTasks().size());
        assertFalse(leftFile.exists() || new File(dir, "game.apk").exists());
    }

    private static final String APK = "application/vnd.android.package-archive";

    /**
     * Checks that the intent views the named apk through the app's FileProvider URI with the apk
     * MIME type, the form the installer's filter in the settings test accepts.
     */
    private static void assertInstalls(Intent intent, String name) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(APK, intent.getType());
        assertEquals("content://com.melrara.browser.provider/external/LanternBrowser/" + name, intent.getData().toString());
    }
}
