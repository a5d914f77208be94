/*
 * Builds and sends one report of how long connecting to a chosen server port took. The constructor
 * works out the elapsed time and takes host and port from the server's port list. run() then
 * checks that a user is stored and that host, port and protocol are set. It builds a JSON body
 * with device, network and installer details and posts it through ApiRequests.reportConnection,
 * swallowing any failure.
 */
package co.mellevel.lib.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import co.mellevel.lib.model.Port;
import co.mellevel.lib.model.ServerNode;
import co.mellevel.lib.model.ServerTag;
import co.mellevel.lib.server.http.ApiRequests;
import co.mellevel.lib.task.ConnectMode;
import co.mellevel.lib.task.Reportable;
import co.mellevel.lib.utils.ProxyServerManager;
import co.mellevel.lib.utils.UserStorage;
import co.mellevel.lib.utils.VpnUtils;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PingReportTask implements Reportable, Runnable {
    private Context context;
    private String host;
    private int port = -1;
    private String protocol;
    private long connectTime;
    /**
     * Its ordinal is the priority returned by getPriority.
     */
    private ConnectMode connectionType = ConnectMode.NORMAL; //默认普通模式连接

    /**
     * With generateTime set, currentTime is a start timestamp: a start of 10000 with now at 12500
     * gives 2500 ms. A result below 0 or above 60000 ms returns before host is set, so run() sends
     * nothing. Without the flag, currentTime minus now is stored as is.
     */
    public PingReportTask(Context context, long currentTime, ServerNode server, int chosenPortIndex, boolean generateTime) {
        this.context = context.getApplicationContext();

        if (generateTime) {
            connectTime = System.currentTimeMillis() - currentTime;
            if (connectTime < 0 || connectTime > 60000) {
                // 过滤异常值
                return;
            }
        } else {
            connectTime = currentTime - System.currentTimeMillis();
        }

        // A missing server or port list, or an index outside the list, also leaves host unset,
        // which run() treats as nothing to report.
        if (server != null && server.getPorts() != null && chosenPortIndex >= 0 && chosenPortIndex < server.getPorts().size()) {
            Port node = server.getPorts().get(chosenPortIndex);
            this.host = server.name;
            this.protocol = "IKEv2";
            this.port = node.port;
        }
    }

    private JSONObject buildRequestBody(ServerTag user) {
        try {
            JSONObject body = new JSONObject();
            body.put("token", user.name);
            body.put("user_id", user.count);
            body.put("country", VpnUtils.getCachedCountryIso(context));
            body.put("host", host);
            body.put("protocol", protocol);
            body.put("port", port);
            body.put("network_type", VpnUtils.getNetworkType(context));
            body.put("version_name", "0.9.4");
            body.put("os_language", Locale.getDefault().toString());
            body.put("conn_time", connectTime);

            //获取安装来源的包名，为空时使用 unknown
            String installPkg = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (TextUtils.isEmpty(installPkg)) {
                installPkg = "unknown";
            }

            //进行 Base64 编码
            String info = installPkg + "#" + context.getPackageName();
            // NO_WRAP keeps the encoded installer string on one line with no trailing newline
            // inside the JSON value.
            String programInstaller = Base64.encodeToString(info.getBytes(), Base64.NO_WRAP);
            body.put("installer", programInstaller);

            return body;
        } catch (JSONException e) {
            // A failed put sends an empty body rather than a partial one.
            return new JSONObject();
        }
    }

    @Override
    public final int getPriority() {
        return connectionType.ordinal();
    }

    @Override
    public final void run() {
        // The loop body runs once; the early return ends the task when there is nothing to report.
        do {
            if (UserStorage.currentUser == null
                    || TextUtils.isEmpty(host)
                    || port == -1
                    || TextUtils.isEmpty(protocol)) {
                return;
            }

            ProxyServerManager.loadServersFromConfig();
            try {
                JSONObject body = buildRequestBody(UserStorage.currentUser);
                Map<String, String> headers = VpnUtils.buildHeaders(context);
                ApiRequests.reportConnection(context, headers, body);
            } catch (Throwable e) {
                // 上报失败时忽略
            }
        } while (false);
    }
}
