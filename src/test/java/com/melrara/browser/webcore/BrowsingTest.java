package com.melrara.browser.webcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.melrara.browser.R;
import com.melrara.browser.activity.BrowserActivity;
import com.melrara.browser.activity.search.SearchActivity;
import com.melrara.browser.activity.tab.TabManager;
import com.melrara.browser.constant.Constants;
import com.melrara.browser.dao.HistoryDao;
import com.melrara.browser.dao.InputRecentDao;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.utils.EventBusUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** J2-J6, J13: opening addresses and searches, suggestions, engines, navigation, history, links from other apps. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    private ActivityController<BrowserActivity> controller;
    private BrowserActivity browser;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Waits in real time (SystemClock.sleep only moves Robolectric's clock) for background work that ends on the main looper. */
    static boolean waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
            idle();
        }
        return done.getAsBoolean();
    }

    static WebView tabWebView(BrowserActivity browser) {
        return (WebView) TabManager.getInstance(browser).getCurrentTab().webView.webView.getView();
    }

    @Before
    public void start() {
        AppSettings.getInstance().setSearchEngine(Constants.SearchEngine.SEARCH_GOOGLE);
        AppSettings.getInstance().setIncognito(false);
        InputRecentDao.getInstance().clear();
        TabManager.instance = null; // a singleton that outlives the previous test's activity
        controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        browser = controller.get();
        idle();
    }

    /** The activity's fragments leave the event bus, so a later test's events reach its own screen only. */
    @After
    public void end() {
        controller.pause().stop().destroy();
        idle();
    }

    private SearchActivity openSearchFromHome() {
        browser.findViewById(R.id.layout_search).performClick();
        idle();
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, next).setup().get();
    }

    private void submit(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        search.findViewById(R.id.tv_search_action).performClick();
        idle();
    }

    @Test
    public void addressTypedOnHomeLoadsInTab() {
        submit(openSearchFromHome(), "example.com");
        assertEquals("http://example.com/", shadowOf(tabWebView(browser)).getLastLoadedUrl());
    }

    @Test
    public void wordsGoToChosenEngineAndRecentInputsUnlessIncognito() {
        AppSettings.getInstance().setSearchEngine(Constants.SearchEngine.SEARCH_BING);
        submit(openSearchFromHome(), "red apples");
        assertEquals("https://www.bing.com/search?q=red+apples", shadowOf(tabWebView(browser)).getLastLoadedUrl());
        assertEquals("red apples", InputRecentDao.getInstance().queryAll().get(0).getContent());

        // The recent list shows on an empty box; its clear button empties it.
        SearchActivity search = openSearchFromHome();
        idle();
        RecyclerView recent = (RecyclerView) search.findViewById(R.id.rv_recent);
        assertEquals(1, recent.getAdapter().getItemCount());
        search.findViewById(R.id.input_history_delete).performClick();
        idle();
        search.findViewById(R.id.input_history_delete).performClick();
        idle();
        assertEquals(0, InputRecentDao.getInstance().queryAll().size());
        search.finish();

        AppSettings.getInstance().setIncognito(true);
        submit(openSearchFromHome(), "secret words");
        assertEquals(0, InputRecentDao.getInstance().queryAll().size());
    }

    @Test
    public void suggestionsForThePrefixFillTheList() {
        standin.StandInServer server = standin.StandInServer.get();
        int before = server.received("www.google.com", "/complete/search").size();
        SearchActivity search = openSearchFromHome();
        ((EditText) search.findViewById(R.id.et_search)).setText("appl");
        RecyclerView list = (RecyclerView) search.findViewById(R.id.rv_search_suggest);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        assertEquals(before + 1, server.received("www.google.com", "/complete/search").size());
        search.finish();
    }

    @Test
    public void backAfterTwoPagesReturnsToFirst() {
        // The host's WebView adds a page to its history once it commits.
        for (String url : new String[] {"https://first.example/", "https://second.example/"}) {
            EventBusUtils.postEvent(1001, url, null);
            idle();
            shadowOf(tabWebView(browser)).pushEntryToHistory(url);
        }
        browser.findViewById(R.id.rl_bottom_bar_back).performClick();
        idle();
        assertEquals("https://first.example/", tabWebView(browser).getUrl());
        browser.findViewById(R.id.rl_bottom_bar_forward).performClick();
        idle();
        assertEquals("https://second.example/", tabWebView(browser).getUrl());
    }

    @Test
    public void addressBarReloadsThePage() {
        String url = "https://reloaded.example/";
        EventBusUtils.postEvent(1001, url, null);
        idle();
        WebView wv = tabWebView(browser);
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100); // the button turns from stop to reload
        idle();
        browser.findViewById(R.id.fl_address_bar_refresh_stop).performClick();
        idle();
        assertEquals(1, shadowOf(wv).getReloadInvocations());
    }

    @Test
    public void finishedPageLandsInHistory() {
        String url = "https://visited.example/page";
        EventBusUtils.postEvent(1001, url, null);
        idle();
        WebView wv = tabWebView(browser);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        client.onPageStarted(wv, url, null);
        client.onPageFinished(wv, url);
        assertTrue(waitFor(() -> HistoryDao.getInstance().findByUrl(url) != null));
    }

    @Test
    public void viewIntentOpensItsUrl() {
        end();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://linked.example/a"));
        controller = Robolectric.buildActivity(BrowserActivity.class, view).setup();
        BrowserActivity other = controller.get();
        idle();
        assertEquals("https://linked.example/a", shadowOf(tabWebView(other)).getLastLoadedUrl());
    }

    @Test
    public void webSettingsFollowTheSettings() {
        AppSettings.getInstance().putIntSetting("textsize", 4);
        EventBusUtils.postEvent(2008, null, null);
        idle();
        assertEquals(150, tabWebView(browser).getSettings().getTextZoom());
    }
}
