package com.melrara.browser.activity.tab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.melrara.browser.R;
import com.melrara.browser.activity.BrowserActivity;
import com.melrara.framework.download.DownloadManager;
import com.melrara.framework.download.DownloadPrefs;
import com.melrara.framework.download.db.DownloadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

/** J9/J11 from BrowserActivity's start: a page's videos offered for download, the geolocation prompt, full-screen video. */
@RunWith(RobolectricTestRunner.class)
public class PageMediaJobsTest {
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;

    @Before
    public void start() {
        TabManager.instance = null;
        controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void stop() {
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    private WebView openPage(String url) {
        WebView wv = (WebView) TabManager.getInstance(activity).getCurrentTab().webView.webView.getView();
        wv.loadUrl(url);
        shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        idle();
        return wv;
    }

    /** The CustomDialog now showing (shown under its activity's class name). */
    private View customDialog() {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BrowserActivity.class.getName());
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getView();
    }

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
        shadowOf(wv).getLastEvaluatedJavascriptCallback().onReceiveValue("[{\"title\":\"Clip\",\"type\":\"video\",\"url\":\""
                + clip + "\"},{\"title\":\"Song\",\"type\":\"audio\",\"url\":\"https://example.com/media/song.mp3\"}]");
        idle();

        View dialog = customDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_dialog);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = bind(list, 0);
        assertEquals("clip.mp4", ((TextView) first.findViewById(R.id.video_download_video_name)).getText().toString());
        first.performClick();
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        idle();
        List<DownloadTask> tasks = DownloadManager.getInstance().getAllTasks();
        tasks.removeIf(t -> !t.url.startsWith("https://example.com/media/"));
        assertEquals(1, tasks.size());
        assertEquals(clip, tasks.get(0).url);
        assertEquals(new File(DownloadPrefs.getDefaultDownloadPath(activity), "clip.mp4").getPath(), tasks.get(0).path);
        DownloadManager.getInstance().deleteTask(tasks.get(0).downloadId, tasks.get(0).path, true);
    }

    @Test
    public void theGeolocationPromptPassesAllowAndDenyToThePage() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WebView wv = openPage("https://maps.example.com/here");
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        final String[] answer = {null};
        GeolocationPermissions.Callback page = (origin, allow, retain) -> answer[0] = origin + " " + allow + " " + retain;

        chrome.onGeolocationPermissionsShowPrompt("https://maps.example.com/", page);
        idle();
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
        int children = root.getChildCount();
        View video = new View(activity);
        final int[] hidden = {0, 0};

        chrome.onShowCustomView(video, () -> hidden[0]++);
        assertEquals(children + 1, root.getChildCount());
        assertSame(root, video.getParent().getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // a second video while one is full screen is turned down at once
        chrome.onShowCustomView(new View(activity), () -> hidden[1]++);
        assertArrayEquals(new int[]{0, 1}, hidden);

        chrome.onHideCustomView();
        assertEquals(children, root.getChildCount());
        assertNull(video.getParent().getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertArrayEquals(new int[]{1, 1}, hidden);
    }
}
