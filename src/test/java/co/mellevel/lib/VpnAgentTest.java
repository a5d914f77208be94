/*
 * Drives VpnAgent through start-up, consent, connecting, choosing an area, a refused device and
 * disconnecting on Robolectric, recording each listener callback as a short string in events and
 * each byte-count update in byteCounts. Each test begins in setUp, which waits out the
 * application's own start, clears VpnAgent's singleton and the UserStorage and AppConfig statics
 * through restartProcess, and then calls start() to build a new agent. The await helper is the
 * only code here that turns queued service starts and stops into ACVpnService lifecycle calls, so
 * tests wait through it rather than only idling the looper. tearDown destroys any service still
 * running and waits for ConfigTask to end, so the next test does not begin during a refresh.
 */
package co.mellevel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import co.mellevel.lib.model.ServerArea;
import co.mellevel.lib.model.ServerInfo;
import co.mellevel.lib.server.ConfigTask;
import co.mellevel.lib.task.TaskScheduler;
import co.mellevel.lib.utils.UserStorage;
import co.mellevel.lib.utils.VpnStatus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.VpnApi;

/**
 * The VPN jobs through VpnAgent as the app drives it (BrowserApp: init; VpnConnectService:
 * listener, connect, disconnect), against the stand-in API server and tunnel engine. All VPN
 * tests share this one Robolectric config: the engine library can load in one sandbox only.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnAgentTest {
    /**
     * Callbacks and the test thread both touch this list, and a copy-on-write list lets the await
     * predicates stream over it while entries are being added.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<long[]> byteCounts = new CopyOnWriteArrayList<>();
    /**
     * Only the running totals (in, out) are kept, not the per-interval differences or the mode;
     * the connect test only checks that at least one update arrived.
     */
    private final VpnStatus.ByteCountListener counter = (service, in, out, diffIn, diffOut, mode) -> byteCounts.add(new long[]{in, out});
    private Application app;
    private StandInServer server;
    /**
     * Set by await when the first start intent appears and cleared when a stop is seen, so at most
     * one controller is tracked at a time.
     */
    private ServiceController<ACVpnService> vpnService;

    /**
     * Each callback becomes one string; "connected" carries the area's flag and "error" the
     * VpnError's string form, so tests can compare exact values such as "connected US" or "error
     * FORBIDDEN_USER".
     */
    private final VpnListener listener = new VpnListener() {
        public void onPreparing() {
            events.add("preparing");
        }

        public void onConnecting(ServerArea area) {
            events.add("connecting");
        }

        public void onConnected(ServerArea area) {
            events.add("connected " + area.flag);
        }

        public void onError(VpnError error) {
            events.add("error " + error);
        }

        // The consent intent itself is ignored; tests give consent by resetting ShadowVpnService's
        // prepare result and calling connect again.
        public void onAuth(Intent intent) {
            events.add("auth");
        }

        public void onDisconnected() {
            events.add("disconnected");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInServer.get();
        // The host puts the engine into this sandbox: Robolectric turns System.loadLibrary into a no-op.
        Runtime.getRuntime().loadLibrary("androidbridge");
        app = RuntimeEnvironment.getApplication();
        // an installed app is signed; the server cache's key comes from the signature
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122300d06092a864886f70d01010105000382010f00")};
        // BrowserApp.onCreate already ran VpnAgent.init (a no-op if an earlier test's app made the
        // singleton): let that start finish, then begin each test as a new process.
        settle();
        // If statics were cleared while a refresh was still running, that refresh could fill them
        // again afterwards; waiting first keeps each test's starting state empty.
        await("the app's refresh to end", () -> !ConfigTask.isRunning());
        restartProcess();
        // A null prepare result means consent is already given, so connect goes straight on; only
        // the consent test sets an intent here.
        ShadowVpnService.setPrepareResult(null);
        // The listener is registered in a static registry, so it is removed in tearDown to keep it
        // from being called after this test ends.
        VpnStatus.addByteCountListener(counter);
    }

    @After
    public void tearDown() throws Exception {
        VpnStatus.removeByteCountListener(counter);
        // Null when no service was started or when await already saw it stopped.
        if (vpnService != null) {
            vpnService.destroy();
        }
        await("refreshes to end", () -> !ConfigTask.isRunning());
    }

    /** A new process: the SDK's statics start empty, its files stay. */
    private static void restartProcess() throws Exception {
        // VpnAgent keeps its singleton in a private static field named instance; nulling it makes
        // the next VpnAgent.init build a new agent.
        Field instance = VpnAgent.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UserStorage.currentUser = null;
        UserStorage.cachedUsers = new ArrayList<>();
        // AppConfig stays the same object; only its loaded config is dropped so that it is read
        // again.
        AppConfig.getInstance().config = null;
    }

    /**
     * Follows the app's order: init, then the listener, the name and a connect timeout of 20, all
     * set before any connect call.
     */
    private VpnAgent start() {
        VpnAgent.init(app);
        VpnAgent agent = VpnAgent.getInstance(app);
        agent.addVpnListener(listener);
        agent.setVpnName("vpn_browser");
        agent.setConnectTimeout(20);
        return agent;
    }

    /** Runs the main looper and the services that were started or stopped, as Android would. */
    private void await(String what, BooleanSupplier done) throws InterruptedException {
        // Each round idles the main looper for 20 ms of simulated time, starts or stops services,
        // then sleeps 20 ms of real time for background threads; after 30 s the assertion fails
        // and lists the events so far.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("waiting for " + what + ", events " + events, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // The first start intent creates the service; later ones only deliver
                // onStartCommand to that same instance, as Android does for a running service.
                if (vpnService == null) {
                    vpnService = Robolectric.buildService(ACVpnService.class, intent).create();
                }
                vpnService.withIntent(intent).startCommand(0, 1);
            }
            // A stop destroys the service and clears the field, so the next start intent creates a
            // new one; a stop that arrives with no service running is consumed and dropped.
            while (shadowOf(app).getNextStoppedService() != null && vpnService != null) {
                vpnService.destroy();
                vpnService = null;
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the tasks queued so far have run. */
    private void settle() throws InterruptedException {
        // The marker task is queued behind everything already in TaskScheduler, so this relies on
        // tasks running in the order they were queued.
        AtomicBoolean done = new AtomicBoolean();
        TaskScheduler.getInstance().enqueue(() -> done.set(true));
        await("queued tasks", done::get);
    }

    /**
     * Reads the newest request to this path on VpnApi.HOST and parses its body as JSON, failing
     * with the path in the message if none arrived.
     */
    private JSONObject lastBody(String path) throws Exception {
        List<StandInServer.Request> requests = server.received(VpnApi.HOST, path);
        assertFalse("nothing reached " + path, requests.isEmpty());
        return new JSONObject(requests.get(requests.size() - 1).bodyText());
    }

    @Test
    public void connectsAfterConsentReportsAndDisconnects() throws Exception {
        // With a prepare intent set, connect must report "auth" and must not start ACVpnService.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        VpnAgent agent = start();
        agent.connect();
        await("the consent request", () -> events.contains("auth"));
        assertEquals(null, ACVpnService.getInstance());

        // the user consents; the app connects again
        ShadowVpnService.setPrepareResult(null);
        agent.connect();
        // Reaching "connected" after consent also shows that byte counts were reported while the
        // tunnel ran.
        await("connected", () -> events.stream().anyMatch(e -> e.startsWith("connected")));
        assertTrue(agent.isConnected());
        // A connect with no area picks the first cached server, so its flag, its name as the
        // report's host, and the current user's count as user_id are all checked against
        // UserStorage.
        assertEquals(UserStorage.cachedUsers.get(0).flag, agent.getConnectedServerArea().flag);
        assertFalse(byteCounts.isEmpty());

        // The report is sent some time after the connection, so it is awaited before lastBody
        // reads it.
        await("the connection report", () -> !server.received(VpnApi.HOST, "/mms/report/v1/connection").isEmpty());
        JSONObject report = lastBody("/mms/report/v1/connection");
        assertEquals(UserStorage.cachedUsers.get(0).name, report.getString("host"));
        assertEquals(UserStorage.currentUser.count, report.getInt("user_id"));

        agent.disconnect();
        await("disconnected", () -> events.contains("disconnected"));
        assertFalse(agent.isConnected());
    }

    @Test
    public void startUpRanksLiveServersAndARestartLoadsThemFromFiles() throws Exception {
        VpnAgent agent = start();
        // Waits until servers are cached and no refresh is running, then settle lets the ranking
        // tasks queued after it finish.
        await("a server refresh", () -> !UserStorage.cachedUsers.isEmpty() && !ConfigTask.isRunning());
        settle();
        List<String> areas = new ArrayList<>();
        for (ServerInfo info : agent.getServerInfoList()) {
            areas.add(info.serverArea.flag);
            assertTrue(info.signal > 0);
        }
        // Sorting makes the check independent of the ranked order the agent returns.
        areas.sort(null);
        assertEquals("the dead JP server is dropped", List.of("DE", "US"), areas);
        JSONObject pings = lastBody("/mms/report/v1/ping");
        // The third entry of the ping report carries a delay of -1, the server that is missing
        // from the ranked list.
        assertEquals(-1, pings.getJSONArray("pings").getJSONObject(2).getInt("delay"));

        // Counting activations before the restart lets the second start prove that it reloaded
        // both servers and the user from files without activating again.
        int activations = server.received(VpnApi.HOST, "/mms/account/v1/activate").size();
        restartProcess();
        start();
        settle();
        assertEquals(2, UserStorage.cachedUsers.size());
        assertNotNull(UserStorage.currentUser);
        assertEquals(activations, server.received(VpnApi.HOST, "/mms/account/v1/activate").size());
    }

    @Test
    public void connectsToTheChosenArea() throws Exception {
        VpnAgent agent = start();
        // A ServerArea with only its flag set makes the agent connect to that area, and the last
        // event must be exactly "connected US".
        agent.connect(new ServerArea("US", ""));
        await("connected", () -> events.stream().anyMatch(e -> e.startsWith("connected")));
        assertEquals("connected US", events.get(events.size() - 1));
        assertEquals("US", agent.getConnectedServerArea().flag);
    }

    @Test
    public void aRefusedDeviceIsAForbiddenUser() throws Exception {
        // The device id is set before start so the agent's requests carry "refused-device", which
        // VpnApi refuses; the result is FORBIDDEN_USER, no connection, and no user.dat in the
        // files dir.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "refused-device");
        VpnApi.refuse("refused-device");
        VpnAgent agent = start();
        agent.connect();
        await("an error", () -> events.stream().anyMatch(e -> e.startsWith("error")));
        assertEquals("error FORBIDDEN_USER", events.get(events.size() - 1));
        assertFalse(agent.isConnected());
        assertFalse(new File(app.getFilesDir(), "user.dat").exists());
    }
}
