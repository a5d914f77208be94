/*
 * Refreshes the server cache as one task on TaskScheduler, which orders tasks by this task's
 * ConnectMode ordinal. The user comes first, from UserStorage or by activation, and is stored as
 * the tunnel's EAP login. Next the server list is fetched, one ping target is made for each port
 * of each server, and the pings are uploaded. The servers that still have ports are sorted and
 * cached in preferences and in UserStorage.cachedUsers, together with the timestamps that isNeeded
 * checks. A static counter, raised in the constructor and lowered when run ends, lets isRunning
 * report queued or running refreshes.
 */
package co.mellevel.lib.server;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import co.mellevel.lib.model.HostPort;
import co.mellevel.lib.model.Port;
import co.mellevel.lib.model.ServerNode;
import co.mellevel.lib.model.ServerTag;
import co.mellevel.lib.server.http.ApiRequests;
import co.mellevel.lib.task.ConnectMode;
import co.mellevel.lib.task.Reportable;
import co.mellevel.lib.utils.ProxyServerManager;
import co.mellevel.lib.utils.UserStorage;
import co.mellevel.lib.utils.VpnFilePaths;
import co.mellevel.lib.utils.VpnUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes the VPN servers: activates the device if no user is stored, fetches the server list,
 * pings every port, uploads the pings, ranks the servers that answered and caches them. Each step
 * is broadcast as <pkg>.vpnsdk.openvpn_activate with extra step; a refused device ends with
 * STEP_API_FORBIDDEN, everything else with STEP_FINISH.
 */
public final class ConfigTask implements Reportable, Runnable {
    /** A refresh is due this long after the last server list or ping. */
    private static final long REFRESH_INTERVAL = DateUtils.HOUR_IN_MILLIS;
    /** Queued or running refreshes. */
    private static final AtomicInteger pending = new AtomicInteger();

    private final Context context;
    private final ConnectMode mode;

    public ConfigTask(Context context, ConnectMode mode) {
        // Uses the application context because the task waits in a queue and may outlive the
        // caller.
        this.context = context.getApplicationContext();
        this.mode = mode;
        // Counted at construction, not at start, so isRunning is already true while the task
        // waits. Each constructed task must run once for the count to return to zero.
        pending.incrementAndGet();
    }

    public static boolean isNeeded(Context context) {
        SharedPreferences sp = context.getSharedPreferences("vpn_share_preference", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Missing timestamps read as 0, so the first check always reports a refresh as due. A
        // refresh is also due when either stamp is stale: with the list fetched 30 minutes ago and
        // the pings done 70 minutes ago, the result is true.
        return now - sp.getLong("server_list_time", 0L) > REFRESH_INTERVAL
                || now - sp.getLong("key_ping_server_time", 0L) > REFRESH_INTERVAL;
    }

    public static boolean isRunning() {
        return pending.get() > 0;
    }

    @Override
    public int getPriority() {
        // NORMAL, HIGH and IMMEDIATE give 0, 1 and 2, and the scheduler takes the higher value
        // first.
        return mode.ordinal();
    }

    @Override
    public void run() {
        try {
            refresh();
            // refresh also returns normally after broadcasting a FAILED step, so STEP_FINISH
            // follows failed refreshes too. Only an AuthException replaces it with
            // STEP_API_FORBIDDEN. Any other exception reaches the scheduler with no final step,
            // and finally still lowers the counter.
            broadcast(ConnectStep.STEP_FINISH);
        } catch (AuthException e) {
            broadcast(ConnectStep.STEP_API_FORBIDDEN);
        } finally {
            pending.decrementAndGet();
        }
    }

    private void refresh() {
        ProxyServerManager.loadServersFromConfig();
        broadcast(ConnectStep.STEP_GET_SERVER);
        ServerTag user = UserStorage.currentUser;
        if (user == null) {
            user = VpnUtils.activate(context);
            // When activation fails, or returns a count of 0, the run ends with nothing saved.
            // currentUser stays null, so the next run tries to activate again.
            if (user == null || user.count == 0) {
                broadcast(ConnectStep.STEP_GET_SERVER_FAILED);
                return;
            }
            UserStorage.saveUser(context, user);
            UserStorage.currentUser = user;
        }
        // the tunnel's EAP login is the activated user
        VpnUtils.putString2(context, "eap_user", String.valueOf(user.count));
        // The same user.name is sent as the token in userBody.
        VpnUtils.putString2(context, "eap_passwd", user.name);

        broadcast(ConnectStep.STEP_GET_SERVER_FROM_API);
        Map<String, String> headers = VpnUtils.buildHeaders(context);
        // An AuthException from this call, or from the ping upload, aborts the run before anything
        // is cached. An unreadable response becomes an empty list here.
        List<ServerNode> servers = parseServers(ApiRequests.serverList(context, headers, userBody(user)));
        if (servers.isEmpty()) {
            broadcast(ConnectStep.STEP_GET_SERVER_FAILED);
            return;
        }
        broadcast(ConnectStep.STEP_GET_SERVER_SUCCESS);

        broadcast(ConnectStep.STEP_PING_SERVER_IPSEC);
        PingTester tester = new PingTester();
        tester.servers = servers;
        for (ServerNode server : servers) {
            for (Port port : server.getPorts()) {
                // One target is made for each port of each server, so a server with three ports is
                // probed three times.
                tester.targets.add(tester.new PingTarget(server, port));
            }
        }
        tester.probePings();
        // Every target is uploaded, including ones that did not answer. The reply is not read, and
        // the ranking below does not depend on it.
        ApiRequests.ping(context, headers, pingBody(user, tester.targets));

        List<ServerNode> valid = new ArrayList<>();
        for (ServerNode server : servers) {
            // Only servers that still list a port after probing are kept.
            if (!server.getPorts().isEmpty()) {
                valid.add(server);
            }
        }
        // Sorted by ServerNode's own ordering.
        Collections.sort(valid);
        broadcast(valid.isEmpty() ? ConnectStep.STEP_PING_SERVER_ERROR_IPSEC : ConnectStep.STEP_PING_SERVER_SUCCESS_IPSEC);

        // An empty result is also saved with fresh timestamps. It replaces the previous servers,
        // and isNeeded stays false for the next hour.
        VpnUtils.saveValidIpsecServers(context, valid);
        UserStorage.cachedUsers = valid;
        long now = System.currentTimeMillis();
        context.getSharedPreferences("vpn_share_preference", Context.MODE_PRIVATE).edit()
                .putInt("valid_servers_version_code", 4)
                .putLong("server_list_time", now)
                .putLong("key_ping_server_time", now)
                .apply();
    }

    private JSONObject userBody(ServerTag user) {
        JSONObject body = new JSONObject();
        try {
            body.put("token", user.name);
            body.put("user_id", user.count);
            body.put("country", VpnUtils.getCachedCountryIso(context));
        } catch (JSONException ignored) {
        }
        return body;
    }

    /**
     * Extends the user body with a pings array; each entry holds the server name, the port and the
     * measured delay.
     */
    private JSONObject pingBody(ServerTag user, List<PingTester.PingTarget> targets) {
        JSONObject body = userBody(user);
        JSONArray pings = new JSONArray();
        try {
            for (PingTester.PingTarget target : targets) {
                pings.put(new JSONObject()
                        .put("host", target.server.name)
                        .put("port", target.node.port)
                        .put("delay", target.node.delay));
            }
            body.put("pings", pings);
        } catch (JSONException ignored) {
        }
        return body;
    }

    /** {servers:[{flag, area, name, load, ports:[{host, proto, port}]}]}; empty on any fault. */
    private static List<ServerNode> parseServers(String response) {
        List<ServerNode> servers = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(response).getJSONArray("servers");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ServerNode node = new ServerNode(item.getString("flag"));
                node.area = item.optString("area");
                node.name = item.getString("name");
                node.load = item.optInt("load");
                JSONArray ports = item.getJSONArray("ports");
                for (int j = 0; j < ports.length(); j++) {
                    JSONObject port = ports.getJSONObject(j);
                    node.addPort(new HostPort(port.optString("host", node.name), port.optString("proto"), port.getInt("port")));
                }
                servers.add(node);
            }
        } catch (JSONException | NullPointerException e) {
            servers.clear();
        }
        return servers;
    }

    private void broadcast(ConnectStep step) {
        Intent intent = new Intent(VpnFilePaths.getVpnFilePath(context, "openvpn_activate"));
        intent.setPackage(context.getPackageName());
        // The step enum travels as a Serializable extra.
        intent.putExtra("step", step);
        context.sendBroadcast(intent);
    }
}
