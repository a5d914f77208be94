/*
 * Exercises server jobs that BrowserApp starts: feedback through ServerRequestTask, the
 * event-report config and its retry timer, the remote app config in ConfigManager, and
 * PacketCodec's handling of answers it cannot read. Results are read from PacketApi's recorded
 * lists and StandInServer's received requests, so assertions compare against what the server side
 * saw. Two waiting helpers serve different needs: await polls a value while idling the main
 * looper, and advanceUntil moves Robolectric's clock forward to fire timers. appEventConfig runs
 * before the event tests, because it waits for the fetch that BrowserApp began at start-up.
 */
package com.elbebex.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.elbebex.core.config.AdvBlock;
import com.elbebex.core.config.ConfigManager;
import com.elbebex.core.config.EventConfigManager;
import com.elbebex.core.network.ServerRequestTask;
import com.elbebex.core.packet.PacketCodec;
import com.elbebex.core.packet.PacketResponse;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melrara.browser.BrowserApp;
import com.melrara.browser.R;
import com.melrara.browser.activity.BrowserActivity;
import com.melrara.browser.activity.search.SearchActivity;
import com.melrara.browser.webcore.BrowsingTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.PacketApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PacketJobsTest {
    private Application app;
    private NetworkHelper helper;

    @Before
    public void startAsBrowserApp() {
        StandInServer.get();
        app = RuntimeEnvironment.getApplication(); // BrowserApp: its start made the helpers and LanternSdk's config
        // Supplies the dhid that every sent event must carry.
        helper = BrowserApp.getCoreHelper();
    }

    /** Waits up to 20 s for a value, running the main looper meanwhile. */
    private static <T> T await(Callable<T> value) throws Exception {
        // The for header sleeps 20 ms after each failed round; a result counts as ready when it is
        // non-null and not Boolean.FALSE, so a boolean condition can be polled too, and null comes
        // back on timeout for the caller's assertion to catch.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
        }
        return null;
    }

    /**
     * ServerRequestTask reports its outcome as the callback's what, which is returned as is: in
     * these tests 1 for sent, 0 for refused and 10 for no network, or null if no callback came
     * within 20 s.
     */
    private static Integer sendFeedback(String content, String contact) throws Exception {
        AtomicReference<Integer> result = new AtomicReference<>();
        new ServerRequestTask((what, obj) -> result.set(what)).execute(content, contact, "1");
        return await(result::get);
    }

    @Test
    public void feedbackReachesTheServerAndCallsBackSent() throws Exception {
        assertEquals(Integer.valueOf(1), sendFeedback("Pages load slowly", "me@example.org"));
        String[] got = PacketApi.feedback.get(PacketApi.feedback.size() - 1);
        // The server recorded exactly the three arguments, in the order they were passed.
        assertArrayEquals(new String[] {"Pages load slowly", "me@example.org", "1"}, got);
    }

    @Test
    public void refusedFeedbackOrNoNetworkCallsBackFailed() throws Exception {
        int before = PacketApi.feedback.size();
        // the server refuses an empty message (FeedbackActivity sends the trimmed text)
        assertEquals(Integer.valueOf(0), sendFeedback("", "me@example.org"));
        // An unchanged count shows that the refused message was never stored.
        assertEquals(before, PacketApi.feedback.size());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the callback reports 10.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(Integer.valueOf(10), sendFeedback("Hello", ""));
    }

    /** Waits until the config that BrowserApp's LanternSdk.init started is fetched and saved. */
    private EventConfigManager appEventConfig() throws Exception {
        // configManager is LanternSdk's static, filled during BrowserApp's start; the first wait
        // is for the lsbr_searchbar_search entry, the second for exactly one saved
        // *_EventReportConfig.json, whose version must be 2.
        EventConfigManager manager = LanternSdk.configManager;
        assertNotNull(await(() -> manager.getEventConfig("lsbr_searchbar_search")));
        File saved = await(() -> {
            File[] files = app.getFilesDir().listFiles((dir, name) -> name.endsWith("_EventReportConfig.json"));
            return files != null && files.length == 1 ? files[0] : null;
        });
        assertEquals(2, new JSONObject(new String(Files.readAllBytes(saved.toPath()), "UTF-8")).getInt("version"));
        return manager;
    }

    @Test
    public void fetchedEventConfigDecidesWhichEventsReachTheCollector() throws Exception {
        appEventConfig();
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(app);
        // Marks where this test's events begin, because Firebase's list still holds what the app
        // logged earlier.
        int logged = firebase.eventNames.size();
        // A name missing from the fetched config is dropped for the server, just like the level-0
        // delete event sent below.
        com.melrara.framework.util.EventReporter.reportEvent("lsbr_unlisted");  // not in the fetched config
        // from the home search box: the typed words cleared (level 0 in the fetched config), then a search (level 1)
        com.melrara.browser.activity.tab.TabManager.instance = null; // a singleton that outlives an earlier test's browser
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        BrowsingTest.idle();
        SearchActivity search = BrowsingTest.openSearchFromHome(controller.get());
        ((EditText) search.findViewById(R.id.et_search)).setText("red");
        BrowsingTest.idle();
        // tapShown presses the clear button, which shows once text is typed.
        BrowsingTest.tapShown(search.findViewById(R.id.layout_search_del));
        ((EditText) search.findViewById(R.id.et_search)).setText("red apples");
        BrowsingTest.idle();
        BrowsingTest.tapShown(search.findViewById(R.id.tv_search_action));
        // Polls all events the server received until the search event appears.
        JSONObject sent = await(() -> {
            for (JSONObject e : PacketApi.events) {
                if (e.getString("name").equals("lsbr_searchbar_search")) {
                    return e;
                }
            }
            return null;
        });
        // The activity is torn down before the assertions so that a failed assertion cannot skip
        // the teardown.
        controller.pause().stop().destroy();
        assertNotNull(sent);
        // The value field is a JSON string inside the event, so it is parsed again to read the
        // typed words and the user.
        assertEquals("red apples", new JSONObject(sent.getString("value")).getString("keword"));
        assertEquals("1", new JSONObject(sent.getString("value")).getString("user"));
        assertEquals(helper.getDhid(), sent.getString("dhid"));
        // Neither the level-0 event nor the unlisted one may have reached the server.
        for (JSONObject e : PacketApi.events) {
            assertFalse(e.getString("name").equals("lsbr_delete_input") || e.getString("name").equals("lsbr_unlisted"));
        }
        // Firebase gets every event of the app's EventReporter, whatever the config says
        assertTrue(firebase.eventNames.subList(logged, firebase.eventNames.size())
                .containsAll(Arrays.asList("lsbr_delete_input", "lsbr_searchbar_search")));
    }

    @Test
    public void failedEventConfigFetchIsRetriedInFiveMinutes() throws Exception {
        appEventConfig();
        StandInServer server = StandInServer.get();
        // Counts config fetches that reached this host and path.
        Callable<Integer> fetches = () -> server.received("config-server.example", "/alps/fcompb.pgs").size();
        int before = fetches.call();
        // Adding 6001001 to PacketApi.refused makes the next config fetch fail; the periodic
        // refresh is found by moving the clock in 30-minute steps, then the retry in 5-minute
        // steps.
        PacketApi.refused.add(6001001);
        try {
            assertNotNull(advanceUntil(Duration.ofMinutes(30), () -> fetches.call() > before)); // the refresh, refused
            assertNotNull(advanceUntil(Duration.ofMinutes(5), () -> fetches.call() > before + 1)); // the retry
        } finally {
            // PacketApi.refused is static, so clearing it even after a failed assertion keeps
            // later tests' fetches from being refused.
            PacketApi.refused.clear();
        }
    }

    /** Moves the clock on by step (a second time if the timer was set after the first move) until done. */
    private static Boolean advanceUntil(Duration step, Callable<Boolean> done) throws Exception {
        // Checks done before each move; after each move it polls for up to 3 s of real time,
        // because the fetch runs off the test thread, and it returns TRUE or null so the caller
        // can use assertNotNull.
        for (int i = 0; i < 2 && !done.call(); i++) {
            ShadowSystemClock.advanceBy(step);
            for (long end = System.currentTimeMillis() + 3000; !done.call() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
        }
        return done.call() ? Boolean.TRUE : null;
    }

    @Test
    public void remoteAppConfigIsFetchedSavedAndLoaded() throws Exception {
        ConfigManager manager = ConfigManager.getInstance(app);
        // Registering ad_filter with AdvBlock and vpnwhite with no class, then load and reset,
        // starts a fetch that fills registry.configs.
        manager.registry.register("ad_filter", AdvBlock.class);
        ConfigManager.getInstance(app).registry.register("vpnwhite", null);
        manager.load();
        manager.reset();
        JSONObject vpnWhite = await(() -> manager.registry.configs.get("vpnwhite"));
        // read as VpnWhiteConfig reads it
        assertEquals("www.google.com", new JSONObject(vpnWhite.getString("urlvpn")).getJSONArray("hosts").getString(0));

        // Clearing the in-memory map and loading again must restore both entries from what the
        // fetch saved.
        manager.registry.configs.clear();
        manager.load();
        assertNotNull(manager.registry.configs.get("vpnwhite"));
        assertNotNull(manager.registry.configs.get("ad_filter"));
    }

    @Test
    public void unreadableAnswersAreFailures() throws Exception {
        // a refusal carries the server's code; a body that doesn't decrypt or is cut short fails
        PacketResponse refused = PacketCodec.parseResponse(new byte[] {0, 0, 0, 1, 10, 1, '7'});
        assertFalse(refused.isSuccess());
        assertEquals("{\"retcode\":\"7\",\"retmsg\":\"\"}", refused.toString());
        assertEquals("{\"retcode\":\"\",\"retmsg\":\"\"}",
                PacketCodec.parseResponse(new byte[] {0, 0, 0, 0, 1, 'k', 1, 2, 3}).toString());
        assertFalse(PacketCodec.parseResponse(new byte[] {0, 0, 0, 0, 1, 'k', 1, 2, 3}).isSuccess());
        // Input this short gives null from PacketCodec, while AppConfig.parseResponse still
        // returns a response that reports failure.
        assertNull(PacketCodec.parseResponse(new byte[] {0, 0}));
        assertFalse(AppConfig.parseResponse("04401011", new byte[] {0, 0}).isSuccess());
    }
}
