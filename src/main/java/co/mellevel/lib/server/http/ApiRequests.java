/*
 * Wraps each backend call in the same retry pattern: up to two attempts, each building a URL from
 * a base address given by ProxyServerManager and posting JSON through the shared ApiClient. After
 * an IOException the method rotates ProxyServerManager to another address and tries again; a
 * second failure returns null. A null reply from postJson is returned at once, without a retry.
 * serverList, ping and reportConnection choose the address and the index to rotate by
 * VpnAgent.isConnected. Each attempt sets the shared client timeout before posting.
 */
package co.mellevel.lib.server.http;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import co.mellevel.lib.VpnAgent;
import co.mellevel.lib.utils.ProxyServerManager;
import co.mellevel.lib.utils.VpnUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 向服务器请求API的帮助类
 */
public final class ApiRequests {

    /**
     * 激活设备ID
     */
    public static String activate(Context context, Map<String, String> headers) throws JSONException {
        // The body carries the SIM operator code when one is available, and the Android ID. An
        // empty ID is replaced by a random UUID, which is new on each call.
        context = context.getApplicationContext();
        JSONObject data = new JSONObject();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String op = tm.getSimOperator();
            if (!TextUtils.isEmpty(op)) {
                data.put("imsi", op);
            }
        }

        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(android_id)) {
            //若未获取到该设备的ID，则随机生成一个
            android_id = UUID.randomUUID().toString();
        }

        data.put("app_type", VpnUtils.getMetaInt(context, "app_type"));
        data.put("app_uuid", android_id);
        data.put("os_name", "Android");
        data.put("os_ver", Build.VERSION.RELEASE);
        data.put("os_lang", Locale.getDefault().toString());
        data.put("dev_manufacturer", android.os.Build.MANUFACTURER);
        data.put("dev_model", android.os.Build.MODEL);
        data.put("app_package_name", context.getPackageName());
        data.put("app_ver_code", 4);
        data.put("app_ver_name", "0.9.4");
        data.put("country", VpnUtils.getCachedCountryIso(context));
        data.put("support_iap", 0);

        // The counter of 2 with the pre-decrement loop gives two attempts: after the first failure
        // it drops to 1 and loops, after the second to 0 and exits.
        int requestCount = 2;
        ApiClient client = ApiClient.getInstance();
        do {
            String server = ProxyServerManager.getCurrentServer();
            try {
                String url = server + "mms/account/v1/activate";
                client.timeoutMillis = 10000;
                return client.postJson(url, headers, data);
            } catch (IOException e) {
                // Moves the start index so that the next attempt, which calls getCurrentServer
                // again, can get a different base address.
                ProxyServerManager.rotateStartIndex();
            }
        } while (--requestCount > 0);

        return null;
    }

    /**
     * 从服务器请求VPN节点服务器列表
     */
    public static String serverList(Context context, Map<String, String> headers, JSONObject data) {
        VpnAgent agent = VpnAgent.getInstance(context);
        int requestCount = 2;
        ApiClient client = ApiClient.getInstance();
        do {
            // The VPN state is read again on each attempt, so a tunnel that drops between attempts
            // changes both the address used and the index rotated.
            String server = agent.isConnected() ? ProxyServerManager.getActiveServer() :
                    ProxyServerManager.getCurrentServer();
            try {
                String url = server + "mms/serverlist/v1/servers_list";
                // 获取服务器列表使用更长的超时时间
                client.timeoutMillis = 15000;
                return client.postJson(url, headers, data);
            } catch (IOException e) {
                // 已建立VPN时切换当前域名，否则切换起始域名
                if (agent.isConnected()) {
                    ProxyServerManager.rotateCurrentIndex();
                } else {
                    ProxyServerManager.rotateStartIndex();
                }
            }
        } while (--requestCount > 0);

        return null;
    }

    /**
     * 获取远程配置
     */
    public static String remoteConfig(Map<String, String> headers, JSONObject data) {
        // Always uses the current address, whatever the VPN state, and rotates the start index
        // after a failure.
        int requestCount = 2;
        ApiClient client = ApiClient.getInstance();
        do {
            String server = ProxyServerManager.getCurrentServer();
            try {
                String url = server + "mms/config/v1/remote/config";
                client.timeoutMillis = 10000;
                return client.postJson(url, headers, data);
            } catch (IOException e) {
                ProxyServerManager.rotateStartIndex();
            }
        } while (--requestCount > 0);

        return null;
    }

    /**
     * 测试延迟信息上报服务器
     */
    public static String ping(Context context, Map<String, String> headers, JSONObject data) {
        int requestCount = 2;
        VpnAgent agent = VpnAgent.getInstance(context);
        ApiClient client = ApiClient.getInstance();
        do {
            // Same address choice and rotation as serverList, but with a 10-second timeout.
            String server = agent.isConnected() ? ProxyServerManager.getActiveServer() :
                    ProxyServerManager.getCurrentServer();
            try {
                String url = server + "mms/report/v1/ping";
                client.timeoutMillis = 10000;
                return client.postJson(url, headers, data);
            } catch (IOException e) {
                if (agent.isConnected()) {
                    ProxyServerManager.rotateCurrentIndex();
                } else {
                    ProxyServerManager.rotateStartIndex();
                }
            }
        } while (--requestCount > 0);

        return null;
    }

    /**
     * 上报VPN连接时间等分析信息
     */
    public static String reportConnection(Context context, Map<String, String> headers, JSONObject data) {
        int requestCount = 2;
        VpnAgent agent = VpnAgent.getInstance(context);
        ApiClient client = ApiClient.getInstance();

        // PingReportTask calls this from its run method and ignores the result and any exception.
        do {
            String server = agent.isConnected() ? ProxyServerManager.getActiveServer() :
                    ProxyServerManager.getCurrentServer();
            try {
                String url = server + "mms/report/v1/connection";
                client.timeoutMillis = 10000;
                return client.postJson(url, headers, data);
            } catch (IOException e) {
                if (agent.isConnected()) {
                    ProxyServerManager.rotateCurrentIndex();
                } else {
                    ProxyServerManager.rotateStartIndex();
                }
            }
        } while (--requestCount > 0);

        return null;
    }
}
