package com.melrara.browser.activity.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import co.mellevel.lib.VpnAgent;
import co.mellevel.lib.server.ConfigTask;
import co.mellevel.lib.utils.UserStorage;

import com.melrara.browser.R;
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
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The VPN screens and service (J27) from the browser, against the VPN stand-ins (API server and
 * tunnel engine): menu banner, connect page, server page, address-bar indicator, white-listed pages.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnScreensTest {
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.get();
        Runtime.getRuntime().loadLibrary("androidbridge");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122300d06092a864886f70d01010105000382010f00")};
        // a new process, on this signed app: the SDK starts again (as VpnAgentTest does)
        Field instance = VpnAgent.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UserStorage.currentUser = null;
        UserStorage.cachedUsers = new ArrayList<>();
        VpnAgent.init(app);
        VpnConnectService.connectState = -1;
        VpnConnectService.connectSource = -1;
        ShadowVpnService.setPrepareResult(null);
        AppSettings.getInstance().putBooleanSetting("force_vpn", true);
    }

    @After
    public void tearDown() throws Exception {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        await("refreshes to end", () -> !ConfigTask.isRunning());
    }

    /** Runs the main looper and the services that were started or stopped, as Android would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void await(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("waiting for " + what + ", state " + VpnConnectService.connectState + "/" + VpnConnectService.errorCode + ", services " + services.keySet(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                ServiceController service = services.get(name);
                if (service == null) {
                    service = Robolectric.buildService((Class) Class.forName(name), intent).create();
                    services.put(name, service);
                }
                service.withIntent(intent).startCommand(0, 1);
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
            for (String name : services.keySet().toArray(new String[0])) {
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                    services.remove(name).destroy();
                }
            }
            Thread.sleep(20);
        }
    }

    private BrowserActivity browser() throws Exception {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        await("the first tab", () -> TabManager.getInstance(activity).getCurrentTab() != null);
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private VPNContainerActivity openVpnScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(VPNContainerActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VPNContainerActivity.class, next).setup().get();
    }

    @Test
    public void menuBannerConnectsAndTheConnectPageShowsIt() throws Exception {
        BrowserActivity browser = browser();
        click(browser, R.id.rl_bottom_bar_menu);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.ll_vpn_start).performClick();
        await("connected", () -> VpnConnectService.connectState == 1);
        await("the notification", () -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);
        String connectedLabel = ((TextView) menu.findViewById(R.id.tv_vpn_start)).getText().toString();
        assertEquals(app.getString(R.string.menu_vpn_button_connect_text), connectedLabel);

        // the banner now opens the VPN screen: connected, to the automatic choice
        menu.findViewById(R.id.ll_vpn_start).performClick();
        VPNContainerActivity vpn = openVpnScreen(browser);
        assertEquals(app.getString(R.string.vpn_connect_connected), text(vpn, R.id.tv_vpn_connect_state));
        assertEquals(app.getString(R.string.vpn_server_auto_connect), text(vpn, R.id.tv_vpn_connect_server));

        // the switch disconnects; the menu banner follows
        click(vpn, R.id.iv_connect_switch);
        await("disconnected", () -> !services.containsKey(VpnConnectService.class.getName()));
        assertFalse(VpnAgent.getInstance(app).isConnected());
        assertEquals(app.getString(R.string.vpn_connect_disconnect), text(vpn, R.id.tv_vpn_connect_state));
        assertEquals(app.getString(R.string.menu_vpn_button_text),
                ((TextView) menu.findViewById(R.id.tv_vpn_start)).getText().toString());
    }
}
