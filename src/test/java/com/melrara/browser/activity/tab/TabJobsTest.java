/*
 * Drives BrowserActivity under Robolectric through the tab features: adding, switching and closing
 * tabs from the card pager and the list style, incognito tabs and history, windows opened by a
 * page, restoring tabs after a restart, and clearing on exit. Each test gets a reset TabManager
 * and settings from start(), builds the activity with launch(), then clicks views found by id and
 * runs the main looper with idle() so posted work lands before the asserts. stop() puts the shared
 * AppSettings back and tears the activity down.
 */
package com.melrara.browser.activity.tab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.CookieManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.melrara.browser.R;
import com.melrara.browser.activity.BrowserActivity;
import com.melrara.browser.dao.HistoryDao;
import com.melrara.browser.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The tab jobs, from BrowserActivity's start, through the bottom bar and the tab screens. */
@RunWith(RobolectricTestRunner.class)
public class TabJobsTest {
    /**
     * Null when a test has already destroyed its activity itself, so stop() does not destroy it a
     * second time.
     */
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;

    @Before
    public void start() {
        TabManager.instance = null; // a singleton that outlives the previous test's activity
        TabManager.clearHistory();
        // clearExit starts off so that destroying this test's activity does not wipe cookies or
        // saved tabs, which clearOnExitDropsTheSavedTabs shows it does when on.
        AppSettings.getInstance().putBooleanSetting("clearExit", false);
    }

    @After
    public void stop() {
        AppSettings.getInstance().setIncognito(false);
        AppSettings.getInstance().putBooleanSetting("restoreclosed", false);
        AppSettings.getInstance().putIntSetting("key_tab_show_style", 0);
        // Resets the settings a test may have changed, because AppSettings outlives the test and
        // the next test would start with them.
        if (controller != null) controller.pause().stop().destroy();
    }

    private void launch() {
        // setup() takes the activity through create, start and resume; the idle then lets work
        // posted during startup run.
        controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private void idle() {
        // Advances the paused main looper by 800 ms and runs everything due by then; anything
        // posted with a longer delay stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    private TabManager tabs() {
        return TabManager.getInstance(activity);
    }

    private void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    /** Opens the tab cards or list from the bottom bar and lays the pager out. */
    private RecyclerView openTabs(int listId) {
        // Robolectric does not lay views out by itself, so the pager is measured and laid out at
        // 1080 by 1920 before findViewHolderForAdapterPosition can return holders.
        click(activity.getWindow().getDecorView(), R.id.rl_bottom_bar_tab);
        RecyclerView rv = activity.findViewById(listId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static void loadPage(WebTab tab, String url, String title) {
        // The tab's view is cast to the Android WebView so its shadow's clients can be reached.
        WebView wv = (WebView) tab.webView.webView.getView();
        wv.loadUrl(url);
        // Robolectric's WebView loads nothing, so the client callbacks a real load would trigger
        // are called in order: started, title, a sub-resource, finished.
        shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, title);
        shadowOf(wv).getWebViewClient().onLoadResource(wv, url + "/logo.png");
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
    }

    private static int cacheMode(WebTab tab) {
        return ((WebView) tab.webView.webView.getView()).getSettings().getCacheMode();
    }

    @Test
    public void addSwitchCloseAndCloseAllFromTheCards() {
        launch();
        assertEquals(1, tabs().getTabCount());
        // The card screen is reopened before each add, giving one launch tab plus two added.
        for (int i = 0; i < 2; i++) {
            openTabs(R.id.recycleViewPager);
            click(activity.getWindow().getDecorView(), R.id.rl_tab_add);
        }
        assertEquals(3, tabs().getTabCount());
        // The added tab becomes current, so with tabs 0 to 2 the index is 2.
        assertEquals(2, tabs().getCurrentIndex());
        TextView count = activity.findViewById(R.id.tv_bottom_bar_count);
        assertEquals("3", count.getText().toString());
        WebTab second = tabs().getTabs().get(1), third = tabs().getTabs().get(2);

        // the first card's close button: the current (third) tab stays current
        RecyclerView rv = openTabs(R.id.recycleViewPager);
        // Closing card 0 removes the first tab while another is current.
        click(rv.findViewHolderForAdapterPosition(0).itemView, R.id.fl_tab_close);
        assertEquals(2, tabs().getTabCount());
        assertSame(third, tabs().getCurrentTab());

        // selecting the other card switches to it
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlayout_tab_item).performClick();
        // The card click is followed by a looper run so the switch lands before the checks.
        idle();
        assertSame(second, tabs().getCurrentTab());
        // The count view fetched earlier is updated in place, reading 2 after one close.
        assertEquals("2", count.getText().toString());

        // close all (RemindDeleteButton: the first tap arms it, the second confirms) leaves one fresh tab
        openTabs(R.id.recycleViewPager);
        click(activity.getWindow().getDecorView(), R.id.rdb_tab_delete);
        click(activity.getWindow().getDecorView(), R.id.rdb_tab_delete);
        assertEquals(1, tabs().getTabCount());
        // The one tab left is a new home page, not the surviving second tab.
        assertTrue(tabs().getCurrentTab().isHomePage());
        assertNotSame(second, tabs().getCurrentTab());
    }

    @Test
    public void theListStyleShowsTheTabsAndClosesAll() {
        // Style 1 shows the tabs as the rv_tab_list list instead of the card pager; stop() sets it
        // back to 0.
        AppSettings.getInstance().putIntSetting("key_tab_show_style", 1);
        launch();
        click(activity.getWindow().getDecorView(), R.id.rl_bottom_bar_tab);
        click(activity.getWindow().getDecorView(), R.id.rl_tab_add);
        RecyclerView rv = openTabs(R.id.rv_tab_list);
        // Two rows: the launch tab and the one just added.
        assertEquals(2, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Tapping row 0 makes the first tab current.
        assertEquals(0, tabs().getCurrentIndex());
        openTabs(R.id.rv_tab_list);
        click(activity.getWindow().getDecorView(), R.id.tv_tab_close_all);
        assertEquals(1, tabs().getTabCount());
    }

    @Test
    public void anIncognitoTabsPageIsNotInHistory() throws Exception {
        launch();
        openTabs(R.id.recycleViewPager);
        // The incognito toggle sets the global AppSettings flag, which stop() turns off again.
        click(activity.getWindow().getDecorView(), R.id.ll_tab_ignore_mode);
        assertTrue(AppSettings.getInstance().isIncognito());
        click(activity.getWindow().getDecorView(), R.id.rl_tab_add);
        WebTab tab = tabs().getCurrentTab();
        assertTrue(tab.webView.incognito);
        loadPage(tab, "https://example.com/secret", "Secret");
        // An incognito tab's WebView is set to bypass the cache.
        assertEquals(android.webkit.WebSettings.LOAD_NO_CACHE, cacheMode(tab));

        // back to normal mode: a normal tab's page is recorded
        openTabs(R.id.recycleViewPager);
        click(activity.getWindow().getDecorView(), R.id.ll_tab_default_mode);
        click(activity.getWindow().getDecorView(), R.id.rl_tab_add);
        loadPage(tabs().getCurrentTab(), "https://example.com/open", "Open");
        assertEquals(android.webkit.WebSettings.LOAD_DEFAULT, cacheMode(tabs().getCurrentTab()));
        // The history row is polled for up to 50 times 100 ms, five seconds, because it is not
        // there after idle() alone.
        for (int i = 0; i < 50 && recorded("https://example.com/open") == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(recorded("https://example.com/open"));
        // Checked only after the normal page was found, so the incognito page had as long to be
        // written.
        assertNull(recorded("https://example.com/secret"));
    }

    @Test
    public void aPagesWindowOpenOpensANewTab() {
        launch();
        WebView wv = (WebView) tabs().getCurrentTab().webView.webView.getView();
        // The message targets a main-looper handler and carries the WebViewTransport the page
        // receives its new view through.
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
        msg.obj = wv.new WebViewTransport();
        // Not a dialog, with a user gesture; true means the browser takes the window.
        assertTrue(shadowOf(wv).getWebChromeClient().onCreateWindow(wv, false, true, msg));
        assertEquals(2, tabs().getTabCount());
        assertTrue(tabs().getCurrentTab().windowTagged);
        // the new tab's view is handed to the page
        assertSame(tabs().getCurrentTab().webView.webView.getView(),
                ((WebView.WebViewTransport) msg.obj).getWebView());
    }

    private static String recorded(String url) {
        // Null when the history has no row for the url, which the asserts rely on.
        return HistoryDao.getInstance().findByUrl(url).getUrl(); // an empty item when absent
    }

    @Test
    public void tabsComeBackAfterARestartWithRestoreOn() {
        // restoreclosed on makes the tabs be saved when the activity is destroyed.
        AppSettings.getInstance().putBooleanSetting("restoreclosed", true);
        launch();
        loadPage(tabs().getCurrentTab(), "https://example.com/one", "One");
        openTabs(R.id.recycleViewPager);
        click(activity.getWindow().getDecorView(), R.id.rl_tab_add);
        loadPage(tabs().getCurrentTab(), "https://example.com/two", "Two");
        // The title is read before the teardown to compare with the restored tab.
        String firstTitle = tabs().getTabs().get(0).getDisplayTitle();
        // A full teardown; controller is nulled so stop() skips it, and launch() replaces it.
        controller.pause().stop().destroy();
        controller = null;

        launch();
        assertEquals(2, tabs().getTabCount());
        // The restored current tab is the second one, as before the restart.
        assertEquals(1, tabs().getCurrentIndex());
        assertEquals(firstTitle, tabs().getTabs().get(0).getDisplayTitle());
        assertNotNull(tabs().getCurrentTab().webView);
        assertNull(tabs().getTabs().get(0).webView); // the others restore when selected
    }

    @Test
    public void clearOnExitDropsTheSavedTabs() {
        AppSettings.getInstance().putBooleanSetting("restoreclosed", false);
        launch();
        loadPage(tabs().getCurrentTab(), "https://example.com/one", "One");
        // A cookie is set so the clearing on exit can be seen.
        CookieManager.getInstance().setCookie("https://example.com/", "sid=1");
        // clearExit is on only across the destroy, and off again before the relaunch so the next
        // exit keeps its state.
        AppSettings.getInstance().putBooleanSetting("clearExit", true);
        controller.pause().stop().destroy();
        controller = null;
        AppSettings.getInstance().putBooleanSetting("clearExit", false);
        assertNull(CookieManager.getInstance().getCookie("https://example.com/"));
        launch();
        // Nothing was saved, so the relaunch starts with a single home-page tab.
        assertEquals(1, tabs().getTabCount());
        assertTrue(tabs().getCurrentTab().isHomePage());
    }
}
