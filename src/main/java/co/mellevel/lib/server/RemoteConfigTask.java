/*
 * Asks the remote-config API for a config, sending the cached country and the default locale. A
 * non-empty reply that parses as JSON is written to remote_config.json through EncryptedFileStore
 * and set on AppConfig. The proxy server list is then reloaded from it and the fetch time is
 * stamped. An empty or unparsable reply leaves the stored file, the in-memory config and the
 * timestamp as they were; load reads the stored file back.
 */
package co.mellevel.lib.server;

import android.content.Context;
import android.text.TextUtils;

import co.mellevel.lib.AppConfig;
import co.mellevel.lib.server.http.ApiRequests;
import co.mellevel.lib.utils.EncryptedFileStore;
import co.mellevel.lib.utils.ProxyServerManager;
import co.mellevel.lib.utils.VpnUtils;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the remote config (once a day, see VpnAgent.InitTask), keeps it in files/remote_config.json
 * and in AppConfig, and stamps fetch_remote_config_timestamp.
 */
public final class RemoteConfigTask implements Runnable {
    private final Context context;

    public RemoteConfigTask(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The stored config, or null when none was fetched yet. */
    public static JSONObject load(Context context) {
        String path = VpnUtils.getFilePath(context, "remote_config.json");
        if (!new File(path).exists()) {
            return null;
        }
        // Any failure to read, decode or parse the file gives null, the same result as a missing
        // file.
        try {
            return new JSONObject(EncryptedFileStore.readDecodedText(path, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void run() {
        try {
            JSONObject body = new JSONObject();
            body.put("country", VpnUtils.getCachedCountryIso(context));
            body.put("os_lang", Locale.getDefault().toString());
            String response = ApiRequests.remoteConfig(VpnUtils.buildHeaders(context), body);
            if (TextUtils.isEmpty(response)) {
                return;
            }
            // Parsed before writing, so invalid JSON throws here and nothing is stored or stamped.
            JSONObject config = new JSONObject(response);
            EncryptedFileStore.writeText(VpnUtils.getFilePath(context, "remote_config.json"), response, "UTF-8");
            AppConfig.getInstance().config = config;
            ProxyServerManager.loadServersFromConfig();
            // Stamped only after a successful fetch, so a failed fetch leaves the old time and the
            // next due check tries again.
            context.getSharedPreferences("vpn_share_preference", Context.MODE_PRIVATE).edit()
                    .putLong("fetch_remote_config_timestamp", System.currentTimeMillis())
                    .apply();
        } catch (JSONException ignored) {
        }
    }
}
