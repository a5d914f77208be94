package com.melrara.framework.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.melrara.browser.R;
import com.melrara.browser.activity.BrowserActivity;
import com.melrara.browser.activity.download.DownloadActivity;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * J19 from the app's start: a page's download through DownloadConfirmHandler and the engine
 * (FileDownloader's service brought up in-process), files from a loopback HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    private static final byte[] BODY = new byte[96 * 1024];

    static {
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) (i * 31 + 7);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    private final CountDownLatch slowEnded = new CountDownLatch(1);
    private final CountDownLatch halfSent = new CountDownLatch(1);
    private ServiceController<FileDownloadService.SharedMainProcessService> engine;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Serves BODY, honouring "Range: bytes=N-"; a request for a whole "slow" file sends half at
            // once and trickles in the rest until the client goes away (pause).
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            int to = range == null || range.endsWith("-") ? BODY.length - 1 : Integer.parseInt(range.replaceAll(".*-", ""));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            if (range != null) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + BODY.length);
            }
            exchange.sendResponseHeaders(range != null ? 206 : 200, to + 1 - from);
            boolean slow = exchange.getRequestURI().getPath().contains("slow") && from == 0 && to > 0;
            try (OutputStream out = exchange.getResponseBody()) {
                int half = slow ? BODY.length / 2 : to + 1;
                out.write(BODY, from, half - from);
                out.flush();
                for (int i = half; i <= to; i += 1024) {
                    halfSent.countDown();
                    Thread.sleep(100);
                    out.write(BODY, i, Math.min(1024, to + 1 - i));
                    out.flush();
                }
            } catch (Exception ignored) {
                // the client went away (pause)
            } finally {
                if (slow) {
                    slowEnded.countDown();
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";

        // The device's storage has room for the downloads (the folder is fixed at the first test).
        ShadowStatFs.registerStats(DownloadPrefs.getDefaultDownloadPath(app), 1000, 1000, 1000);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The tab singleton outlives a test: each test's browser starts with fresh tabs.
        com.melrara.browser.activity.tab.TabManager.instance = null;
        DownloadDao.getInstance(app).getDatabase().delete(DatabaseHelper.getTableName(), null, null);
    }

    @After
    public void tearDown() {
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
        if (engine != null) {
            engine.destroy();
        }
        server.stop(0);
    }

    /** Idles the main looper and, as Android would, runs the engine's service when it is started. */
    private void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (engine == null) {
                engine = Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, intent).create();
            }
            engine.withIntent(intent).startCommand(0, 1);
        }
        // The engine hands its callbacks to the main thread in short delayed batches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            pump();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the page in the browser and lets the WebView report a download of the named file. */
    private BrowserActivity downloadFromPage(String name) {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EventBus.getDefault().post(new EventInfo(1001, base + "page.html", null, null));
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = findWebView(browser.getWindow().getDecorView());
        assertNotNull(webView);
        DownloadListener listener = shadowOf(webView).getDownloadListener();
        listener.onDownloadStart(base + name, "UA", null, null, BODY.length);
        shadowOf(Looper.getMainLooper()).idle();
        return browser;
    }

    private static DownloadTask row(String name) {
        for (DownloadTask task : DownloadDao.toTaskList(DownloadDao.getInstance(null).getDatabase()
                .query(DatabaseHelper.getTableName(), null, null, null, null, null, null))) {
            if (task.name.equals(name)) {
                return task;
            }
        }
        return null;
    }

    @Test
    public void pageDownloadCompletesIntoItsCategoryAndDeletes() throws Exception {
        DownloadPrefs.putBoolean2(app, "WIFI_REQUIRED", false);
        BrowserActivity browser = downloadFromPage("song.mp3");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();

        File file = new File(DownloadPrefs.getDefaultDownloadPath(app), "song.mp3");
        waitFor(() -> row("song.mp3") != null && row("song.mp3").status == -3);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        DownloadManager manager = DownloadManager.getInstance();
        assertEquals(1, manager.countTasks(MusicMimeType.class));
        assertEquals("song.mp3", manager.getTasks(MusicMimeType.class).get(0).name);

        // The red dot counts the finished download and clears when the downloads screen opens.
        assertEquals(1, RedDotManager.getRedDotCount(app));
        Intent opened = shadowOf(browser).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(DownloadActivity.class, opened).setup();
        assertEquals(0, RedDotManager.getRedDotCount(app));

        DownloadTask task = row("song.mp3");
        manager.deleteTask(task.downloadId, task.getFilePath(), true);
        assertEquals(null, row("song.mp3"));
        assertFalse(file.exists());
    }

    @Test
    public void pausedDownloadResumesToTheEnd() throws Exception {
        DownloadPrefs.putBoolean2(app, "WIFI_REQUIRED", false);
        downloadFromPage("slow.bin");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> halfSent.getCount() == 0);

        DownloadManager manager = DownloadManager.getInstance();
        DownloadTask task = row("slow.bin");
        manager.downloader.pause(task.downloadId);
        waitFor(() -> row("slow.bin").status == -2);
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
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.ok).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning != confirm && warning.isShowing());
        assertNotNull(warning.findViewById(R.id.cb_not_alert));
        assertEquals(null, row("movie.mp4"));
    }

    @Test
    public void downloadedListsHoldFinishedTasksOnlyAndOtherTakesRowsWithoutMime() {
        DownloadDao dao = DownloadDao.getInstance(app);
        String dir = DownloadPrefs.getDefaultDownloadPath(app) + "/";
        dao.addTask(base + "a.mp3", "a.mp3", dir + "a.mp3", false, 1, "audio/mpeg");
        DownloadTask done = dao.addTask(base + "b", "b", dir + "b", false, 2, null);
        done.status = -3;
        dao.updateTask(done);

        DownloadManager manager = DownloadManager.getInstance();
        assertEquals(0, manager.countTasks(MusicMimeType.class));
        List<DownloadTask> finished = manager.getCompletedTasks();
        assertEquals(1, finished.size());
        assertEquals(1, manager.countTasks(OtherMimeType.class));
        assertEquals("b", manager.getTasks(OtherMimeType.class).get(0).name);
        // The shared database stays open for its other users.
        assertTrue(dao.getDatabase().isOpen());
    }
}
