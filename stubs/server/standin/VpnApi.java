// Stand-in server part: the VPN API (mms/ endpoints) and the VPN servers' ping ports.
// The five endpoints answer JSON posts as the VPN library's ApiClient sends them (app headers
// required, gzip answers when asked): activate gives each device (app_uuid) its own user, the
// server list comes from vpn-servers.txt beside this file, whose "up" servers listen for TCP pings
// on their loopback address, and the two reports are recorded. A device named in refuse() gets
// 401 from every endpoint.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

/**
 * Keeps all state in in-memory maps that last only as long as the process: each new app_uuid gets
 * the next user id, and a repeated activate returns the same id and token, because the token is a
 * name-based UUID of device and id. The server list and the remote config are fixed data.
 */
public final class VpnApi {
    public static final String HOST = "sdk.proxy-service.example";
    private static final String DATA = "stubs/server/standin/vpn-servers.txt";

    /** device (app_uuid) to user id, and user id to its token */
    private static final Map<String, Integer> users = new ConcurrentHashMap<>();
    private static final Map<Integer, String> tokens = new ConcurrentHashMap<>();
    private static final Map<Integer, String> devices = new ConcurrentHashMap<>();
    private static final Set<String> refused = ConcurrentHashMap.newKeySet();

    private VpnApi() {
    }

    /** From now on the device with this app_uuid is answered 401. */
    public static void refuse(String device) {
        refused.add(device);
    }

    static void install(StandInServer server) throws IOException {
        JSONArray servers = new JSONArray();
        for (String line : Files.readAllLines(Paths.get(DATA))) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split("\t");
            int port = Integer.parseInt(f[3]);
            try {
                servers.put(new JSONObject().put("flag", f[0]).put("area", f[1].equals("-") ? "" : f[1])
                        .put("name", f[2]).put("load", Integer.parseInt(f[4]))
                        .put("ports", new JSONArray().put(new JSONObject().put("host", f[2]).put("proto", "tcp").put("port", port))));
            } catch (JSONException e) {
                throw new IOException(e);
            }
            if (f[5].equals("up")) {
                listen(new ServerSocket(port, 50, InetAddress.getByName(f[2])));
            }
        }
        String fleet = servers.toString();

        server.handle(HOST, "/mms/account/v1/activate", request -> answer(request, body -> {
            String device = body.getString("app_uuid");
            if (refused.contains(device)) {
                return null;
            }
            int id = users.computeIfAbsent(device, d -> users.size() + 1);
            // The user name and password follow from this token: the first device gets id 1, name
            // u1, and as its password the first eight characters of its token.
            String token = UUID.nameUUIDFromBytes((device + "#" + id).getBytes(StandardCharsets.UTF_8)).toString();
            tokens.put(id, token);
            devices.put(id, device);
            return new JSONObject().put("token", token).put("user_id", id)
                    .put("user_name", "u" + id).put("user_passwd", token.substring(0, 8));
        }));
        server.handle(HOST, "/mms/serverlist/v1/servers_list", request -> answer(request, body ->
                user(body) == 0 ? null : new JSONObject().put("servers", new JSONArray(fleet))));
        server.handle(HOST, "/mms/config/v1/remote/config", request -> answer(request, body -> new JSONObject()
                .put("proxy_server_config", new JSONObject().put("server", new JSONArray().put("https://" + request.host + "/")))
                .put("encrypt_config", new JSONObject().put("default", new JSONObject().put("valid_ipsec_server_mandatory", false)))
                .put("disconnect_config", new JSONObject().put("reconnect", false))
                .put("drop_p2p", new JSONObject().put("enable_ipsec", true)
                        .put("udp", new JSONArray().put(6881).put(6889)).put("tcp", new JSONArray().put(6881).put(6889)))));
        server.handle(HOST, "/mms/report/v1/ping", request -> answer(request, body ->
                user(body) == 0 ? null : new JSONObject().put("received", body.getJSONArray("pings").length())));
        server.handle(HOST, "/mms/report/v1/connection", request -> answer(request, body ->
                user(body) == 0 ? null : new JSONObject().put("host", body.getString("host")).put("conn_time", body.getLong("conn_time"))));
    }

    /** The user id that token and user_id name, 0 when unknown or refused. */
    private static int user(JSONObject body) throws JSONException {
        int id = body.getInt("user_id");
        boolean known = body.getString("token").equals(tokens.get(id)) && !refused.contains(devices.get(id));
        return known ? id : 0;
    }

    private interface Answer {
        /** The answer to a request body, null to refuse it. */
        JSONObject to(JSONObject body) throws JSONException;
    }

    private static StandInServer.Response answer(StandInServer.Request request, Answer answer) throws IOException {
        if (!"POST".equals(request.method) || request.header("X-App-Token") == null || request.header("X-App-Id") == null) {
            return StandInServer.Response.text(400, "text/plain", "app headers and a JSON post expected");
        }
        JSONObject result;
        try {
            result = answer.to(new JSONObject(request.bodyText()));
        } catch (JSONException e) {
            return StandInServer.Response.text(400, "text/plain", e.getMessage());
        }
        if (result == null) {
            return StandInServer.Response.text(401, "text/plain", "refused");
        }
        byte[] json = result.toString().getBytes(StandardCharsets.UTF_8);
        String accept = request.header("Accept-Encoding");
        if (accept == null || !accept.contains("gzip")) {
            return new StandInServer.Response(200, "application/json; charset=utf-8", json);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(json);
        }
        StandInServer.Response response = new StandInServer.Response(200, "application/json; charset=utf-8", out.toByteArray());
        response.headers.put("Content-Encoding", "gzip");
        return response;
    }

    /** Accepts pings and holds each connection open until the client closes it. */
    private static void listen(ServerSocket socket) {
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = socket.accept();
                    Thread holder = new Thread(() -> {
                        try (Socket s = client) {
                            // A ping needs only the connection to open; nothing is ever written
                            // back to the client.
                            while (s.getInputStream().read() != -1) {
                                // drain until closed
                            }
                        } catch (IOException ignored) {
                        }
                    });
                    holder.setDaemon(true);
                    holder.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "vpn-ping " + socket.getLocalSocketAddress());
        acceptor.setDaemon(true);
        acceptor.start();
    }
}
