/*
 * Exercises BrowserActivity's page-level tools under Robolectric. Each test builds a fresh browser
 * and fakes a page load on the current tab's WebView by calling its client callbacks by hand. It
 * then drives the bottom menu, the address-bar overflow popup, a page's long-press popup, and the
 * WebChromeClient hooks for file input, geolocation and full-screen video. Results are read from
 * started intents, the clipboard, the bookmark and download stores, and shadow WebView state.
 * Helpers bind RecyclerView rows by hand and post the handler reply that follows a long press,
 * since the host WebView produces neither, and a loopback HTTP server serves a small PNG for the
 * image tests.
 */
package com.melrara.browser.activity.tab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.Manifest;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import org.robolectric.shadows.ShadowAlertDialog;

import com.melrara.browser.R;
import com.melrara.browser.activity.BrowserActivity;
import com.melrara.browser.activity.bookmark.FavoriteHistoryActivity;
import com.melrara.browser.activity.media.PhotoActivity;
import com.melrara.browser.activity.settings.SettingActivity;
import com.melrara.browser.dao.BookmarkDao;
import com.melrara.framework.util.RedDotManager;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.webcore.MixedWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import com.melrara.framework.download.DownloadManager;
import com.melrara.framework.download.DownloadPrefs;
import com.melrara.framework.download.db.DownloadTask;
import com.melrara.framework.mime.HtmlMimeType;
import com.melrara.framework.mime.ImageMimeType;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

/**
 * From BrowserActivity's start: the bottom bar's menu, the page tools, a page's long-press
 * menu, file input, the geolocation prompt and full-screen video.
 */
@RunWith(RobolectricTestRunner.class)
public class PageMenuJobsTest {
    /**
     * Built fresh in start() for each test; the tests and helpers all use this instance.
     */
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;

    @Before
    public void start() {
        // Resets the static TabManager.instance so that no tabs are carried over from another
        // test.
        TabManager.instance = null;
        controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void stop() {
        // Menu row 5 may have turned full screen on; it is switched off so the next test does not
        // inherit it.
        AppSettings.getInstance().putBooleanSetting("fullscreen", false);
        // Skips teardown for an activity that is already destroyed.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        idle();
        // Stops the PNG server at once; the field stays null in tests that never called servePng.
        if (imageServer != null) imageServer.stop(0);
    }

    private void idle() {
        // Runs main-looper tasks due within 800 ms of simulated time; it does not wait for work on
        // other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /**
     * The host WebView runs no page lifecycle, so loadUrl is followed by onPageStarted and
     * onPageFinished by hand, letting the browser track the page as if it had loaded.
     */
    private WebView openPage(String url) {
        WebView wv = (WebView) TabManager.getInstance(activity).getCurrentTab().webView.webView.getView();
        wv.loadUrl(url);
        shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        idle();
        return wv;
    }

    /** Opens the main menu from the bottom bar and taps its row. */
    private void menuItem(int position) {
        // The row view is built outside the grid; its tag carries the grid so that the click goes
        // through the grid's item listener.
        View row = menuRow(position);
        ((GridView) row.getTag(R.id.agv_menu)).performItemClick(row, position, position);
        idle();
    }

    private View menuRow(int position) {
        // Every call opens the menu anew, so callers that only inspect a row close it with
        // closeMenu before opening it again.
        activity.findViewById(R.id.rl_bottom_bar_menu).performClick();
        idle();
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("menu");
        GridView grid = menu.getDialog().findViewById(R.id.agv_menu);
        View row = grid.getAdapter().getView(position, null, grid);
        // setTag(int, Object) needs an id resource as its key, so R.id.agv_menu serves as the key.
        row.setTag(R.id.agv_menu, grid);
        return row;
    }

    private void closeMenu() {
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("menu")).dismissAllowingStateLoss();
        idle();
    }

    /**
     * Asserts the intent is a chooser and returns the text of the intent it wraps.
     */
    private static String sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A loopback server answering every path with an 8x6 PNG; the address of /img/cat.png. */
    private String servePng() throws Exception {
        // A blank 8x6 image of type 1 (TYPE_INT_RGB), encoded as PNG once; every request gets the
        // same bytes.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 6, 1), "png", png);
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        imageServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        imageServer.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // The body length is sent up front from the PNG's size, so the response is not
            // chunked.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        imageServer.start();
        // Every path answers with the PNG; /img/cat.png only gives the saved file its name.
        return "http://127.0.0.1:" + imageServer.getAddress().getPort() + "/img/cat.png";
    }

    private HttpServer imageServer;

    @Test
    public void anImagesMenuOpensThePhotoScreenAndShares() throws Exception {
        // The image's long-press menu opens the photo screen through an implicit action, which is
        // checked to resolve to PhotoActivity.
        WebView wv = openPage("https://example.com/gallery");
        String image = servePng();
        tap(longPress(wv, WebView.HitTestResult.IMAGE_TYPE, image), R.string.web_menu_open_image);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.melrara.browser.media.photo", open.getAction());
        assertEquals(image, open.getStringExtra("path"));
        assertEquals(PhotoActivity.class.getName(), activity.getPackageManager()
                .resolveActivity(open, 0).activityInfo.name);

        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
        assertFalse(photo.isFinishing());
        // Glide fetches the picture, then the photo replaces the loading text.
        for (int i = 0; i < 250 && photo.findViewById(R.id.photo_show_loading).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, photo.findViewById(R.id.photo_show_loading).getVisibility());
        assertNotNull(((android.widget.ImageView) photo.findViewById(R.id.photo)).getDrawable());
        // A path to a file that does not exist makes the photo screen finish as soon as it is set
        // up.
        PhotoActivity missing = Robolectric.buildActivity(PhotoActivity.class,
                new Intent(open).putExtra("path", new File(activity.getCacheDir(), "gone.png").getPath())).setup().get();
        assertTrue(missing.isFinishing());

        // A second long press shares the image URL as chooser text.
        tap(longPress(wv, WebView.HitTestResult.IMAGE_TYPE, image), R.string.web_menu_share_image);
        assertEquals(image, sharedText(shadowOf(activity).getNextStartedActivity()));
    }

    /** Taps the address bar's overflow entry with this label. */
    private void overflow(int labelRes) {
        // The overflow lists its entries in a RecyclerView inside the newest PopupWindow. Each row
        // is bound by hand and matched on its label text, and the helper fails if no label
        // matches.
        activity.findViewById(R.id.fl_address_bar_more).performClick();
        idle();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.rv_dialog_overflow);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = bind(list, i);
            TextView label = item.findViewById(R.id.tv_dialog_overflow_item);
            if (label.getText().toString().equals(activity.getString(labelRes))) {
                item.performClick();
                idle();
                return;
            }
        }
        fail("no " + activity.getString(labelRes));
    }

    @Test
    public void theAddressBarSharesThePage() {
        String url = "https://example.com/article";
        openPage(url);
        // Share in the overflow sends the current page's URL through a chooser.
        overflow(R.string.menu_overflow_share);
        assertEquals(url, sharedText(shadowOf(activity).getNextStartedActivity()));

    }

    @Test
    public void theMenuTogglesTheBookmarkOpensSettingsFullScreenAndExits() {
        String url = "https://example.com/page";
        openPage(url);
        // Row 0 toggles the current page's bookmark: the first tap adds it, the second removes it.
        menuItem(0);
        assertTrue(BookmarkDao.getInstance().isBookmarked(url));
        menuItem(0);
        assertFalse(BookmarkDao.getInstance().isBookmarked(url));

        // Row 1 starts FavoriteHistoryActivity.
        menuItem(1);
        assertEquals(FavoriteHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Row 3's red dot follows RedDotManager: it shows for a count of 1 and is gone after
        // clearing. The menu is closed after each look because menuRow opens it again.
        RedDotManager.setRedDotCount(activity, 1);
        assertEquals(View.VISIBLE, menuRow(3).findViewById(R.id.red_dot).getVisibility());
        closeMenu();
        RedDotManager.SingletonHolder.getInstance().clearRedDot(activity);
        assertEquals(View.GONE, menuRow(3).findViewById(R.id.red_dot).getVisibility());
        closeMenu();
        // Row 4 starts settings, row 5 turns on full screen and row 7 finishes the browser.
        menuItem(4);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menuItem(5);
        assertTrue(AppSettings.getInstance().isFullscreen());

        menuItem(7);
        assertTrue(activity.isFinishing());
    }

    /** Long-presses a link: the host answers requestFocusNodeHref with the link, as WebView does. */
    private ListView longPressLink(WebView wv, String link) throws Exception {
        return longPress(wv, WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
    }

    /**
     * Sets the hit-test result and calls MixedWebView's long-click handler. It then posts a
     * message to MixedWebView's private handler (what 100, obj the hit type, the link under "url"
     * in its data), which the menu needs before it opens, since the host WebView sends none.
     */
    private ListView longPress(WebView wv, int type, String link) throws Exception {
        MixedWebView mixed = TabManager.getInstance(activity).getCurrentTab().webView;
        shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(type, link));
        mixed.onLongClick(wv);
        Field f = MixedWebView.class.getDeclaredField("handler");
        f.setAccessible(true);
        Message reply = ((Handler) f.get(mixed)).obtainMessage(100, type);
        reply.getData().putString("url", link);
        reply.sendToTarget();
        idle();
        // The menu shows as the newest PopupWindow, whose content is the ListView of labels.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    /**
     * Finds the row whose adapter item equals the label string and clicks it; fails if no row
     * matches.
     */
    private static void tap(ListView list, int labelRes) {
        String label = list.getContext().getString(labelRes);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no " + label);
    }

    @Test
    public void aLinksMenuOpensNewAndBackgroundTabsAndCopies() throws Exception {
        TabManager tabs = TabManager.getInstance(activity);
        WebView wv = openPage("https://example.com/links");
        String link = "https://example.com/next";

        // Opening in the background adds a tab but keeps the first one current, at index 0.
        tap(longPressLink(wv, link), R.string.web_menu_open_in_background);
        assertEquals(2, tabs.getTabCount());
        assertEquals(0, tabs.getCurrentIndex());

        tap(longPressLink(wv, link), R.string.web_menu_copy_link);
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, cm.getPrimaryClip().getItemAt(0).getText().toString());

        // Opening in a new window adds a third tab and makes index 1 current, and that tab loads
        // the link.
        tap(longPressLink(wv, link), R.string.web_menu_open_new_window);
        idle();
        assertEquals(3, tabs.getTabCount());
        assertEquals(1, tabs.getCurrentIndex());
        WebView opened = (WebView) tabs.getCurrentTab().webView.webView.getView();
        assertEquals(link, shadowOf(opened).getLastLoadedUrl());
    }

    @Test
    public void aPagesFileInputGetsTheChosenFile() {
        // Grants camera and storage up front; the chooser below is expected to offer a camera
        // intent.
        shadowOf(activity.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebView wv = openPage("https://example.com/upload");
        // The one-element array lets the lambda store what the page's callback receives.
        final Uri[][] got = {null};
        ValueCallback<Uri[]> pageCallback = uris -> got[0] = uris;
        // Minimal params: a single file, images only, no capture.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
        // A true return means the browser took the request and will answer through the callback.
        assertTrue(shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, pageCallback, params));
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // the chooser offers a camera photo into the FileProvider, besides picking a file
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals(activity.getPackageName() + ".provider", photo.getAuthority());

        Uri picked = Uri.parse("content://media/external/images/1");
        // The result for request code 100 carries the picked URI, which the page callback must
        // receive as a one-element array.
        activity.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[0]);
    }

    @Test
    public void anImageSavesIntoTheDownloadFolderAndIsRecorded() throws Exception {
        String image = servePng();
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Saving the image fetches it from the server; the loop polls up to 500 times, 20 ms each,
        // for a download task with that URL.
        tap(longPress(openPage("https://example.com/pets"), WebView.HitTestResult.IMAGE_TYPE, image),
                R.string.web_menu_save_image);
        DownloadTask saved = null;
        for (int i = 0; i < 500 && saved == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (DownloadTask t : DownloadManager.getInstance().getTasks(ImageMimeType.class)) {
                if (image.equals(t.url)) saved = t;
            }
        }
        assertNotNull(saved);
        File file = new File(saved.path);
        // The file lands in the default download folder, and its name begins with the URL's last
        // segment.
        assertEquals(DownloadPrefs.getDefaultDownloadPath(activity), file.getParent());
        assertTrue(file.getName().startsWith("cat.png"));
        // Glide decodes the served image and writes it again as JPEG bytes.
        java.awt.image.BufferedImage written = javax.imageio.ImageIO.read(file);
        // The sizes match the served 8x6 image, which shows the saved file holds the decoded
        // picture.
        assertEquals(8, written.getWidth());
        assertEquals(6, written.getHeight());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void thePageToolsSaveThePageAsAnArchiveRecordedAsADownload() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The host's WebView gives its address as the title, which names the file: one without "/".
        String url = "about:story";
        WebView wv = openPage(url);
        // The host's WebView has no engine to write archives: the test takes its part.
        Object engine = ReflectionHelpers.getField(wv, "mProvider");
        Object[] archive = new Object[2];
        // Replaces the WebView's private mProvider with a proxy that forwards every call to the
        // original engine except saveWebArchive. For that call it records the file path (argument
        // 0) and the callback (argument 2) and returns without saving.
        ReflectionHelpers.setField(wv, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[]{WebViewProvider.class}, (proxy, m, args) -> {
                    if (!m.getName().equals("saveWebArchive")) return m.invoke(engine, args);
                    archive[0] = args[0];
                    archive[1] = args[2];
                    return null;
                }));
        // Save page in the overflow asks the engine for an archive file in the download folder.
        overflow(R.string.menu_overflow_save_page);
        File mht = new File((String) archive[0]);
        assertEquals(DownloadPrefs.getDefaultDownloadPath(activity), mht.getParent());
        // Writes a small MIME header to the file, then reports success through the recorded
        // callback with that path.
        java.nio.file.Files.write(mht.toPath(), "MIME-Version: 1.0".getBytes());
        ((ValueCallback<String>) archive[1]).onReceiveValue(mht.getPath());
        idle();
        DownloadTask saved = null;
        // The finished archive is recorded as an HTML-typed download under the page URL, named
        // from the title plus ".mht".
        for (DownloadTask t : DownloadManager.getInstance().getTasks(HtmlMimeType.class)) {
            if (url.equals(t.url)) saved = t;
        }
        assertEquals(mht.getPath(), saved.path);
        assertEquals("about:story.mht", saved.name);
    }

    /** The CustomDialog now showing (shown under its activity's class name). */
    private View customDialog() {
        // The dialog fragment is found by the activity's class name used as its tag; this asserts
        // it is showing and returns its view.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BrowserActivity.class.getName());
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getView();
    }

    /**
     * Creates and binds a holder directly, without layout; the detached item view still carries
     * the click listeners set while binding.
     */
    private static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void thePagesVideosAreOfferedAndTheChosenOneDownloads() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        WebView wv = openPage("https://example.com/videos");
        activity.findViewById(R.id.fl_address_bar_more).performClick();
        idle();
        RecyclerView menu = shadowOf(activity.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.rv_dialog_overflow);
        // Row 0 of the overflow must be the sniff-video entry.
        View sniff = bind(menu, 0);
        assertEquals(activity.getString(R.string.menu_overflow_sniff_video),
                ((TextView) sniff.findViewById(R.id.tv_dialog_overflow_item)).getText().toString());
        sniff.performClick();
        idle();
        // On mobile data the Wi-Fi warning comes first; "ok" goes on to detect the videos.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        idle();

        // The page runs videocheck.js; the host runs no JavaScript, so the test answers as the page would.
        try (InputStream in = activity.getAssets().open("videocheck.js")) {
            assertEquals(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), shadowOf(wv).getLastEvaluatedJavascript());
        }
        String clip = "https://example.com/media/clip.mp4";
        // Answers with one video and one audio entry; the dialog lists both.
        shadowOf(wv).getLastEvaluatedJavascriptCallback().onReceiveValue("[{\"title\":\"Clip\",\"type\":\"video\",\"url\":\""
                + clip + "\"},{\"title\":\"Song\",\"type\":\"audio\",\"url\":\"https://example.com/media/song.mp3\"}]");
        idle();

        View dialog = customDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_dialog);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = bind(list, 0);
        // The name shown is the last path segment of the URL.
        assertEquals("clip.mp4", ((TextView) first.findViewById(R.id.video_download_video_name)).getText().toString());
        // Selects only the first row and then confirms, so only the clip becomes a download task.
        first.performClick();
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        idle();
        List<DownloadTask> tasks = DownloadManager.getInstance().getUnfinishedTasks();
        // The store may hold other unfinished tasks; only this page's media are counted.
        tasks.removeIf(t -> !t.url.startsWith("https://example.com/media/"));
        assertEquals(1, tasks.size());
        assertEquals(clip, tasks.get(0).url);
        assertEquals(new File(DownloadPrefs.getDefaultDownloadPath(activity), "clip.mp4").getPath(), tasks.get(0).path);
        // Deletes the task so that later tests do not find it.
        DownloadManager.getInstance().deleteTask(tasks.get(0).downloadId, tasks.get(0).path, true);
    }

    @Test
    public void theGeolocationPromptPassesAllowAndDenyToThePage() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WebView wv = openPage("https://maps.example.com/here");
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        final String[] answer = {null};
        // The callback records origin, allow and retain together as one string.
        GeolocationPermissions.Callback page = (origin, allow, retain) -> answer[0] = origin + " " + allow + " " + retain;

        chrome.onGeolocationPermissionsShowPrompt("https://maps.example.com/", page);
        idle();
        // Confirm grants and cancel denies; both answers ask for the choice to be retained.
        customDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        idle();
        assertEquals("https://maps.example.com/ true true", answer[0]);

        chrome.onGeolocationPermissionsShowPrompt("https://maps.example.com/", page);
        idle();
        customDialog().findViewById(R.id.tv_dialog_cancle).performClick();
        idle();
        assertEquals("https://maps.example.com/ false true", answer[0]);
    }

    @Test
    public void fullScreenVideoCoversTheRootLayoutUntilHidden() {
        WebView wv = openPage("https://example.com/watch");
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        ViewGroup root = activity.findViewById(R.id.root_layout);
        // Child count before the video, to see its container added and then removed.
        int children = root.getChildCount();
        View video = new View(activity);
        final int[] hidden = {0, 0};

        // Showing the video adds one child to root_layout that wraps it, turns the screen to
        // landscape and sets the full-screen flag.
        chrome.onShowCustomView(video, () -> hidden[0]++);
        assertEquals(children + 1, root.getChildCount());
        // The video's parent is the wrapper, and the wrapper's parent is root_layout.
        assertSame(root, video.getParent().getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // a second video while one is full screen is turned down at once
        chrome.onShowCustomView(new View(activity), () -> hidden[1]++);
        assertArrayEquals(new int[]{0, 1}, hidden);

        // Hiding removes the wrapper, returns to portrait, clears the full-screen flag and calls
        // the first video's hide callback once.
        chrome.onHideCustomView();
        assertEquals(children, root.getChildCount());
        assertNull(video.getParent().getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertArrayEquals(new int[]{1, 1}, hidden);
    }
}
