/*
 * Robolectric tests of the browser's main screen: typing an address or search words, search
 * suggestions, the engine choice, back and forward, reload and stop, history, links from other
 * apps, web settings, volume-key paging and swipe navigation. Each test builds a fresh
 * BrowserActivity after clearing TabManager's singleton and resetting the search engine, incognito
 * mode and recent inputs; end destroys it and restores the three gesture settings it saved. Tests
 * work through the current tab's WebView and its shadow, often calling the WebView and WebChrome
 * clients directly, since no page actually loads. The static helpers idle, waitFor and tabWebView
 * are also used by the ad-blocking test.
 */
package com.melrara.browser.webcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;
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
import com.melrara.browser.utils.SearchEngineUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Opening addresses and searches, suggestions, engines, navigation, history, links from other apps. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    /**
     * Replaced in viewIntentOpensItsUrl, which needs an activity built from an intent, so end
     * always destroys whichever activity is current.
     */
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity browser;
    private final AppSettings settings = AppSettings.getInstance();
    /**
     * Preference keys of the gesture settings some tests turn on; their values before each test
     * are kept in gesturesWere and written back in end so later tests start from the same state.
     */
    private final String[] gestures = {"swiperefresh", "scrollbyvolume", "backbyswipe"};
    private final boolean[] gesturesWere = new boolean[gestures.length];

    /**
     * Runs the main looper's queued and delayed tasks up to 500 ms of Robolectric's clock, enough
     * for posted UI work and short delays to take effect.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A user's tap: only on a view that is shown, with a non-zero size. */
    public static void tapShown(android.view.View view) {
        // The message names the view, so a failure shows which view was hidden or had no size.
        assertTrue("not shown: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
    }

    /** Waits in real time (SystemClock.sleep only moves Robolectric's clock) for background work that ends on the main looper. */
    public static boolean waitFor(java.util.function.BooleanSupplier done) {
        // Polls at most 100 times with 50 ms real sleeps, about five seconds, idling the main
        // looper after each sleep so results posted back to it are delivered; an interrupt ends
        // the wait early. The last check is returned, so callers assert on it.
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
        // Goes from the current tab to the platform WebView behind its wrapper, whose shadow the
        // tests use for loaded URLs, clients and history.
        return (WebView) TabManager.getInstance(browser).getCurrentTab().webView.webView.getView();
    }

    @Before
    public void start() {
        // A missing preference counts as false.
        for (int i = 0; i < gestures.length; i++) gesturesWere[i] = settings.prefs.getBoolean(gestures[i], false);
        AppSettings.getInstance().setSearchEngine(Constants.SearchEngine.SEARCH_GOOGLE);
        AppSettings.getInstance().setIncognito(false);
        InputRecentDao.getInstance().clear();
        // Without this the manager would still hold the previous test's activity and tabs.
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
        for (int i = 0; i < gestures.length; i++) settings.putBooleanSetting(gestures[i], gesturesWere[i]);
        settings.setSearchEngine(Constants.SearchEngine.SEARCH_GOOGLE);
    }

    /** The home search box opens the search screen, as a tap does. */
    public static SearchActivity openSearchFromHome(BrowserActivity browser) {
        browser.findViewById(R.id.layout_search).performClick();
        idle();
        // The tap is expected to start SearchActivity; that intent is then used to build and set
        // up the search screen, as the system would.
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, next).setup().get();
    }

    private void submit(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        // The action button submits the typed text; idle lets the result reach the browser
        // activity and its tab.
        search.findViewById(R.id.tv_search_action).performClick();
        idle();
    }

    @Test
    public void addressTypedOnHomeLoadsInTab() {
        submit(openSearchFromHome(browser), "example.com");
        // A bare host is expected to get the http scheme and a trailing slash.
        assertEquals("http://example.com/", shadowOf(tabWebView(browser)).getLastLoadedUrl());
    }

    @Test
    public void wordsGoToChosenEngineAndRecentInputsUnlessIncognito() {
        AppSettings.getInstance().setSearchEngine(Constants.SearchEngine.SEARCH_BING);
        submit(openSearchFromHome(browser), "red apples");
        // The space in the words is expected to be encoded as "+" in the engine's query.
        assertEquals("https://www.bing.com/search?q=red+apples", shadowOf(tabWebView(browser)).getLastLoadedUrl());
        assertEquals("red apples", InputRecentDao.getInstance().queryAll().get(0).getContent());

        // The recent list shows on an empty box; its clear button empties it.
        SearchActivity search = openSearchFromHome(browser);
        idle();
        RecyclerView recent = (RecyclerView) search.findViewById(R.id.rv_recent);
        assertEquals(1, recent.getAdapter().getItemCount());
        // The delete button is clicked twice, with idling in between, before the recent list is
        // expected to be empty.
        search.findViewById(R.id.input_history_delete).performClick();
        idle();
        search.findViewById(R.id.input_history_delete).performClick();
        idle();
        assertEquals(0, InputRecentDao.getInstance().queryAll().size());
        // The search screen is finished so that the next openSearchFromHome starts a new one.
        search.finish();

        AppSettings.getInstance().setIncognito(true);
        submit(openSearchFromHome(browser), "secret words");
        assertEquals(0, InputRecentDao.getInstance().queryAll().size());
    }

    @Test
    public void suggestionsForThePrefixFillTheList() {
        standin.StandInServer server = standin.StandInServer.get();
        // The server counts every request it has received by host and path, so the count is taken
        // first and the test expects exactly one more.
        int before = server.received("www.google.com", "/complete/search").size();
        SearchActivity search = openSearchFromHome(browser);
        ((EditText) search.findViewById(R.id.et_search)).setText("appl");
        RecyclerView list = (RecyclerView) search.findViewById(R.id.rv_search_suggest);
        // Typing alone, without submitting, is expected to fetch suggestions; the list is filled
        // from a background response, hence waitFor.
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
            // The shadow's history gets the entry by hand, since no real load commits one.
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
        // onProgressChanged is called on the WebChrome client directly to report the load as
        // complete.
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
        // Saving the finished page into history is background work, so waitFor polls the DAO until
        // the URL appears.
        assertTrue(waitFor(() -> url.equals(HistoryDao.getInstance().findByUrl(url).getUrl())));
    }

    @Test
    public void viewIntentOpensItsUrl() {
        // The activity built in start is torn down first; a new one is then built from a VIEW
        // intent, as a link from another app would arrive.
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
        // Event 2008 is posted after the setting changes; the tab's WebView settings are then
        // expected to follow it, here a text-size setting of 4 giving a text zoom of 150 percent.
        EventBusUtils.postEvent(2008, null, null);
        idle();
        assertEquals(150, tabWebView(browser).getSettings().getTextZoom());
    }

    @Test
    public void aStrongLteSignalLeavesThePagesImagesOn() {
        TelephonyManager phone = browser.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // An LTE cell with an RSSI of -60 dBm is given to the shadow telephony service as the
        // current signal.
        shadowOf(phone).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Arrays.asList(CellSignalStrengthLteBuilder.newBuilder().setRssi(-60).build())).build());
        assertFalse(openPage("https://example.com/").getSettings().getBlockNetworkImage());
    }

    @Test
    public void aPageAskingForHttpAuthIsAnswered() {
        WebView wv = openPage("https://example.com/private");
        boolean[] cancelled = {false};
        // Only cancel is overridden, so the flag shows whether the client answered the request by
        // cancelling it.
        shadowOf(wv).getWebViewClient().onReceivedHttpAuthRequest(wv, new HttpAuthHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, "example.com", "members");
        assertTrue(cancelled[0]);
    }

    private WebView openPage(String url) {
        EventBusUtils.postEvent(1001, url, null);
        idle();
        return tabWebView(browser);
    }

    /** The host's WebView has no engine behind it: the test takes its part and notes what it is asked ("pageDown[false]"). */
    private static List<String> engineCalls(WebView wv) {
        // The WebView's original provider is replaced by a dynamic proxy that records each call as
        // its method name plus the argument array, as in "pageDown[false]", and then forwards it
        // to the original provider. The returned list keeps filling as the browser calls the
        // WebView.
        Object engine = ReflectionHelpers.getField(wv, "mProvider");
        List<String> calls = new ArrayList<>();
        ReflectionHelpers.setField(wv, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[]{WebViewProvider.class}, (proxy, m, args) -> {
                    calls.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
                    return m.invoke(engine, args);
                }));
        return calls;
    }

    @Test
    public void engineChosenFromTheHomeIconIsStored() {
        browser.findViewById(R.id.fl_search_engine).performClick();
        idle();
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog);
        // The dialog's list is measured and laid out at a 1080 by 1920 size so that view holders
        // exist for findViewHolderForAdapterPosition.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        assertEquals(5, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick(); // Bing
        idle();
        assertEquals(Constants.SearchEngine.SEARCH_BING, settings.getSearchEngine());
        // The stored choice is expected to change the search URL template, with %s where the query
        // goes.
        assertEquals("https://www.bing.com/search?q=%s", SearchEngineUtils.getSearchUrlTemplate());
    }

    @Test
    public void stopWhileLoadingPullToRefreshAndHome() {
        WebView wv = openPage("https://loading.example/");
        List<String> calls = engineCalls(wv);
        // At 40 percent progress the page still counts as loading, so the address bar button acts
        // as stop: the engine sees stopLoading and no reload is made.
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 40);
        idle();
        browser.findViewById(R.id.fl_address_bar_refresh_stop).performClick();
        idle();
        assertTrue(calls.contains("stopLoading"));
        assertEquals(0, shadowOf(wv).getReloadInvocations());

        // The pull is the layout's: it is enabled only with the setting on, and its refresh reloads.
        SwipeRefreshLayout pull = browser.findViewById(R.id.swiperefreshlayout);
        assertFalse(pull.isEnabled());
        settings.putBooleanSetting("swiperefresh", true);
        // Pausing and resuming makes the activity read the setting again; without it the layout is
        // expected to stay disabled.
        controller.pause().resume();
        assertTrue(pull.isEnabled());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        assertEquals(1, shadowOf(wv).getReloadInvocations());

        // The bottom bar's home button leaves the page for the home page.
        browser.findViewById(R.id.rl_bottom_bar_home).performClick();
        idle();
        assertEquals("file:///android_asset/page/home.html", shadowOf(wv).getLastLoadedUrl());
        assertFalse(pull.isShown());
        assertTrue(browser.findViewById(R.id.layout_search).isShown());
    }

    @Test
    public void volumeKeysPageOnlyWithTheSetting() {
        List<String> calls = engineCalls(openPage("https://long.example/"));
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // dispatchKeyEvent returns false while the setting is off, leaving the key for volume;
        // with it on, volume down is expected to page down and volume up to page up.
        assertFalse(browser.dispatchKeyEvent(down)); // off: the key goes on to the volume
        settings.putBooleanSetting("scrollbyvolume", true);
        assertTrue(browser.dispatchKeyEvent(down));
        assertTrue(browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(Arrays.asList("pageDown[false]", "pageUp[false]"), pages(calls));
    }

    /**
     * Keeps only the proxy's records whose method names start with "page", dropping the other
     * engine calls made along the way.
     */
    private static List<String> pages(List<String> calls) {
        List<String> pages = new ArrayList<>(calls);
        pages.removeIf(c -> !c.startsWith("page"));
        return pages;
    }

    /** A fling across the screen from x0 to x1 over 400 ms, fed to the activity as touches. */
    private void swipe(float x0, float x1) {
        long t = SystemClock.uptimeMillis();
        // Each row is a time offset in milliseconds and an x position: for 20 to 300 the points
        // are 20, 113.3, 206.7 and 300 at 0, 340, 370 and 400 ms, so the last two steps are fast,
        // like a fling. y stays at 200.
        float[][] moves = {{0, x0}, {340, (x0 * 2 + x1) / 3}, {370, (x0 + x1 * 2) / 3}, {400, x1}};
        for (int i = 0; i < moves.length; i++) {
            // The first point is sent as a touch down, the last as an up and those between as
            // moves.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == moves.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            browser.dispatchTouchEvent(MotionEvent.obtain(t, t + (long) moves[i][0], action, moves[i][1], 200, 0));
        }
        idle();
    }

    @Test
    public void swipeGoesBackAndForwardOnlyWithTheSetting() {
        for (String url : new String[] {"https://one.example/", "https://two.example/"}) {
            openPage(url);
            shadowOf(tabWebView(browser)).pushEntryToHistory(url);
        }
        // With the setting off the swipe is ignored and the second page stays; once it is on, a
        // left-to-right swipe goes back and a right-to-left one goes forward.
        swipe(20, 300);
        assertEquals("https://two.example/", tabWebView(browser).getUrl());
        settings.putBooleanSetting("backbyswipe", true);
        swipe(20, 300);
        assertEquals("https://one.example/", tabWebView(browser).getUrl());
        swipe(300, 20);
        assertEquals("https://two.example/", tabWebView(browser).getUrl());
    }
}
