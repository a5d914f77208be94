/*
 * Drives BrowserActivity and VPNContainerActivity together with the VPN SDK's VpnAgent and
 * VpnConnectService: connecting from the menu banner, choosing a server area, the connect-at-start
 * setting and the address-bar indicator, and a white-listed page that asks to connect. Robolectric
 * does not run started services, so await() loops the main looper and builds, starts, stops and
 * destroys services from the intents the app sends, reporting them as running, until a condition
 * holds or 30 seconds pass. setUp resets the SDK singleton, user storage and the service's static
 * state; every activity and service a test creates is tracked so tearDown can end them and wait
 * for the tunnel to go down.
 */
package com.melrara.browser.activity.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import co.mellevel.lib.ACVpnService;
import co.mellevel.lib.VpnAgent;
import co.mellevel.lib.server.ConfigTask;
import co.mellevel.lib.utils.UserStorage;

import com.melrara.browser.R;
import com.melrara.browser.VpnWhiteConfig;
import com.melrara.browser.activity.BrowserActivity;
import com.melrara.browser.service.VpnConnectService;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.activity.tab.TabManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The VPN screens and service from the browser, against the VPN stand-ins (API server and
 * tunnel engine): menu banner, connect page, server page, address-bar indicator, white-listed pages.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnScreensTest {
    /**
     * Live services keyed by class name in start order; one controller per name, so a later start
     * intent goes to the running service as Android would deliver it.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Every activity built in the test, so tearDown can destroy them all.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.get();
        Runtime.getRuntime().loadLibrary("androidbridge");
        app = RuntimeEnvironment.getApplication();
        // The app's package info is given a signature so the SDK sees a signed app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122300d06092a864886f70d01010105000382010f00")};
        // a new process, on this signed app: the SDK starts again (as VpnAgentTest does)
        Field instance = VpnAgent.class.getDeclaredField("instance");
        // The private static instance is cleared by reflection so init builds a new agent instead
        // of keeping the previous test's.
        instance.setAccessible(true);
        instance.set(null, null);
        UserStorage.currentUser = null;
        UserStorage.cachedUsers = new ArrayList<>();
        VpnAgent.init(app);
        // -1 means no state and no source yet; tests wait for state 1 and read sources 3 and 4.
        VpnConnectService.connectState = -1;
        VpnConnectService.connectSource = -1;
        // A null prepare result makes VpnService.prepare report consent as already given.
        ShadowVpnService.setPrepareResult(null);
        // AppSettings outlives a test: the VPN settings start at their defaults
        AppSettings.getInstance().putBooleanSetting("force_vpn", true);
        AppSettings.getInstance().putBooleanSetting("key_start_app_open_vpn", false);
        AppSettings.getInstance().putBooleanSetting("key_limit_page_auto_vpn", true);
    }

    @After
    public void tearDown() throws Exception {
        // the activities end with the test (they would stay on the EventBus otherwise)
        for (ActivityController<? extends Activity> activity : activities) {
            activity.pause().stop().destroy();
        }
        activities.clear();
        // Work posted by the activities' destroy runs before the services go.
        shadowOf(Looper.getMainLooper()).idle();
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        // the tunnel's last status broadcasts are delivered in this test, not the next
        await("the tunnel down", () -> ACVpnService.getInstance() == null && !ACVpnService.isConnected() && !ConfigTask.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Runs the main looper and the services that were started or stopped, as Android would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void await(String what, BooleanSupplier done) throws Exception {
        // A 30 second wall-clock limit; the failure message carries the service state, error code
        // and live services.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("waiting for " + what + ", state " + VpnConnectService.connectState + "/" + VpnConnectService.errorCode + ", services " + services.keySet(), System.currentTimeMillis() < end);
            // Each pass runs 20 ms of looper time, and the sleep below gives background threads 20
            // ms too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent intent;
            // All start intents queued since the last pass are drained in order.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                ServiceController service = services.get(name);
                if (service == null) {
                    // The first start of a class creates it from the intent's component name.
                    service = Robolectric.buildService((Class) Class.forName(name), intent).create();
                    services.put(name, service);
                }
                // Every start is delivered with flags 0 and start id 1.
                service.withIntent(intent).startCommand(0, 1);
            }
            // A stopService intent destroys and forgets that service; one not tracked is ignored.
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
            // The keys are copied to an array because removing from the map while iterating its
            // key set would throw ConcurrentModificationException.
            for (String name : services.keySet().toArray(new String[0])) {
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                    services.remove(name).destroy();
                }
            }
            // The live services are published to the ActivityManager shadow so getRunningServices
            // lists exactly these.
            java.util.List<android.app.ActivityManager.RunningServiceInfo> running = new java.util.ArrayList<>();
            for (String name : services.keySet()) {
                android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
                info.service = new android.content.ComponentName(app, name);
                running.add(info);
            }
            shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
            Thread.sleep(20);
        }
    }

    private BrowserActivity browser() throws Exception {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        activities.add(controller);
        BrowserActivity activity = controller.get();
        // The browser is ready once its TabManager has a current tab.
        await("the first tab", () -> TabManager.getInstance(activity).getCurrentTab() != null);
        return activity;
    }

    private static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** A click, then the main looper runs (ButterKnife's click debouncing is lifted by a post). */
    private static void click(View view) {
        com.melrara.browser.webcore.BrowsingTest.tapShown(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirmLatestDialog() {
        // The most recently shown dialog, whose confirm button is tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.tv_dialog_confirm));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private VPNContainerActivity openVpnScreen(Activity from) {
        // The started activity intent is consumed, must name VPNContainerActivity, and is used to
        // build it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(VPNContainerActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<VPNContainerActivity> controller = Robolectric.buildActivity(VPNContainerActivity.class, next).setup();
        activities.add(controller);
        return controller.get();
    }

    @Test
    public void menuBannerConnectsAndTheConnectPageShowsIt() throws Exception {
        BrowserActivity browser = browser();
        click(browser, R.id.rl_bottom_bar_menu);
        Dialog menu = ShadowDialog.getLatestDialog();
        click(menu.findViewById(R.id.ll_vpn_start));
        // State 1 is the connected state the rest of the test relies on.
        await("connected", () -> VpnConnectService.connectState == 1);
        // With no area chosen, the notification names the automatic-choice text as its area.
        await("the notification", () -> notifiesConnectedTo(app.getString(R.string.menu_vpn_connect_auto_dec)));
        String connectedLabel = ((TextView) menu.findViewById(R.id.tv_vpn_start)).getText().toString();
        assertEquals(app.getString(R.string.menu_vpn_button_connect_text), connectedLabel);

        // the banner now opens the VPN screen: connected, to the automatic choice
        click(menu.findViewById(R.id.ll_vpn_start));
        VPNContainerActivity vpn = openVpnScreen(browser);
        assertEquals(app.getString(R.string.vpn_connect_connected), text(vpn, R.id.tv_vpn_connect_state));
        assertEquals(app.getString(R.string.vpn_server_auto_connect), text(vpn, R.id.tv_vpn_connect_server));

        // the switch disconnects; the menu banner follows
        click(vpn, R.id.iv_connect_switch);
        // Disconnected here means the service has stopped or stopped itself and so left the map.
        await("disconnected", () -> !services.containsKey(VpnConnectService.class.getName()));
        assertFalse(VpnAgent.getInstance(app).isConnected());
        assertEquals(app.getString(R.string.vpn_connect_disconnect), text(vpn, R.id.tv_vpn_connect_state));
        assertEquals(app.getString(R.string.menu_vpn_button_text),
                ((TextView) menu.findViewById(R.id.tv_vpn_start)).getText().toString());
        // and its connected-time ticker stops: a second on, it still reads the disconnected text
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.menu_fast_vpn_dec),
                ((TextView) menu.findViewById(R.id.tv_fast_vpn_dec)).getText().toString());
    }

    @Test
    public void aChosenAreaReconnectsToIt() throws Exception {
        BrowserActivity browser = browser();
        click(browser, R.id.rl_bottom_bar_menu);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_vpn_container));
        VPNContainerActivity vpn = openVpnScreen(browser);
        click(vpn, R.id.iv_connect_switch);
        await("connected", () -> VpnConnectService.connectState == 1);
        // The flag of the area first connected to, to pick a different row.
        String first = VpnAgent.getInstance(app).getConnectedServerArea().flag;

        // the server page: "auto", then one row per area; a tap on another area goes back
        click(vpn, R.id.ll_select_server);
        RecyclerView rows = vpn.findViewById(R.id.rv_vpn_server);
        assertEquals(app.getString(R.string.vpn_server_auto_connect), rowName(rows, 0));
        // Row 0 is auto, so the search starts at 1 and skips rows named like the first area.
        int other = 1;
        while (rowName(rows, other).equals(VpnServerFragment.getCountryName(first))) {
            other++;
        }
        String chosen = rowName(rows, other);
        click(rows.getChildAt(other));
        // All three must hold: connected state, agent connected, and the chosen area's name.
        await("reconnected", () -> VpnConnectService.connectState == 1 && VpnAgent.getInstance(app).isConnected()
                && chosen.equals(VpnServerFragment.getCountryName(VpnAgent.getInstance(app).getConnectedServerArea().flag)));
        await("the notification names it", () -> notifiesConnectedTo(chosen));
        assertEquals(chosen, text(vpn, R.id.tv_vpn_connect_server));
        assertEquals(app.getString(R.string.vpn_connect_connected), text(vpn, R.id.tv_vpn_connect_state));

        // back from the settings page, the page's switch still disconnects
        click(lastClickable(vpn.findViewById(R.id.tbv_vpn_container)));
        vpn.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        click(vpn, R.id.iv_connect_switch);
        await("disconnected", () -> !VpnAgent.getInstance(app).isConnected());
    }

    /** The service's "VPN connected" notification (id 1) names the area. */
    private boolean notifiesConnectedTo(String area) {
        // Notification id 1 is read from the NotificationManager shadow; its title must equal
        // notification_vpn_title formatted with the area.
        android.app.Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        return n != null && app.getString(R.string.notification_vpn_title, area)
                .equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
    }

    private static String rowName(RecyclerView rows, int position) {
        // The child index stands for the adapter position because the rows are laid out from the
        // top.
        return ((TextView) rows.getChildAt(position).findViewById(R.id.tv_server_item_name)).getText().toString();
    }

    @Test
    public void connectAtStartIsSetOnTheSettingsPageAndTheAddressBarStopsIt() throws Exception {
        BrowserActivity browser = browser();
        click(browser, R.id.rl_bottom_bar_menu);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_vpn_container));
        VPNContainerActivity vpn = openVpnScreen(browser);
        click(lastClickable(vpn.findViewById(R.id.tbv_vpn_container)));
        // Tapping the switch row's rootLayout turns on opening the VPN at start.
        click(vpn.findViewById(R.id.lsw_start_app_auto).findViewById(R.id.rootLayout));
        assertTrue(AppSettings.getInstance().isStartAppOpenVpn());
        // Changing the setting starts no service by itself.
        assertTrue(services.isEmpty());

        // the next start connects by itself; the address bar shows it and stops it
        for (ActivityController<? extends Activity> activity : activities) {
            // Every activity is destroyed to act as a fresh start inside the same process.
            activity.pause().stop().destroy();
        }
        activities.clear();
        BrowserActivity next = browser();
        await("connected at start", () -> VpnConnectService.connectState == 1);
        // Source 4 marks a connection made at start.
        assertEquals(4, VpnConnectService.connectSource);
        View indicator = next.findViewById(R.id.fl_vpn_indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // the address bar shows on a page, opened from the home search box
        Activity search = com.melrara.browser.webcore.BrowsingTest.openSearchFromHome(next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((TextView) search.findViewById(R.id.et_search)).setText("page.example");
        click(search, R.id.tv_search_action);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The indicator asks first; confirming the dialog stops the VPN.
        click(indicator);
        confirmLatestDialog();
        await("disconnected", () -> services.isEmpty() && !VpnAgent.getInstance(app).isConnected());
        assertEquals(View.GONE, indicator.getVisibility());
    }

    /** The title bar's confirm button (it has no id): the last clickable view shown in it. */
    private static View lastClickable(View view) {
        // Depth first, a later visible clickable view replaces an earlier one: for a group with
        // clickable children A then B, B is returned.
        View found = view.hasOnClickListeners() && view.getVisibility() == View.VISIBLE ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = lastClickable(((ViewGroup) view).getChildAt(i));
                found = child != null ? child : found;
            }
        }
        return found;
    }

    @Test
    public void aWhiteListedPageAsksToConnectAndReloadsWhenUp() throws Exception {
        BrowserActivity browser = browser();
        // The white list is loaded remotely, so the test waits until it is not empty.
        await("the remote VPN white list", () -> !VpnWhiteConfig.getInstance().getUrlConfig().isEmpty());
        // A non-null prepare result means the system consent must be asked.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        TabManager.getInstance(browser).getCurrentTab().webView.loadUrl("https://www.google.com/");
        WebView page = (WebView) TabManager.getInstance(browser).getCurrentTab().webView.webView.getView();
        // The page start triggers the white-list check, whose dialog is then confirmed.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://www.google.com/", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        confirmLatestDialog();

        // the system's VPN consent, then the service goes on with the page's source
        await("the consent request", () -> shadowOf(browser).peekNextStartedActivityForResult() != null);
        Intent consent = shadowOf(browser).getNextStartedActivityForResult().intent;
        // Consent is marked given before the result arrives so the service's own prepare passes.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(browser).receiveResult(consent, Activity.RESULT_OK, null);
        await("connected", () -> VpnConnectService.connectState == 1);
        // Source 3 marks a connection asked for by a page.
        assertEquals(3, VpnConnectService.connectSource);
        int reloads = shadowOf(page).getReloadInvocations();
        // After 1100 ms the page has been paused and reloaded at least once more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(shadowOf(page).wasOnPauseCalled());
        assertTrue(shadowOf(page).getReloadInvocations() > reloads);

        // asked again (as CommonUtils.checkVpnRequired asks for a white-listed page) while the service runs: not started twice
        com.melrara.browser.utils.EventBusUtils.postEvent(1012, null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(shadowOf(app).peekNextStartedService());
    }
}
