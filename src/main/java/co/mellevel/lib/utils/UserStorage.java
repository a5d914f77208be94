/*
 * Persists the signed-in user as a small JSON file "user.dat" under VpnUtils.getFilePath, mapping
 * ServerTag.name to "user_token" and ServerTag.count to "user_id", and loadUser reverses the
 * mapping. It is written through EncryptedFileStore.writeText, so it is stored as plain UTF-8
 * text.
 */
package co.mellevel.lib.utils;

import android.content.Context;

import co.mellevel.lib.model.ServerNode;
import co.mellevel.lib.model.ServerTag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserStorage {
    public static volatile ServerTag currentUser;
    public static List<ServerNode> cachedUsers = new ArrayList<>();

    /**
     * A null tag is ignored; write failures are printed, not rethrown.
     */
    public static void saveUser(Context context, ServerTag serverTag) {
        if (serverTag == null) {
            return;
        }

        String userPath = VpnUtils.getFilePath(context, "user.dat");
        try {
            if (serverTag == null) {
                throw new JSONException("Invalid user");
            }
            JSONObject jo = new JSONObject();
            jo.put("user_token", serverTag.name);
            jo.put("user_id", serverTag.count);

            EncryptedFileStore.writeText(userPath, jo.toString(), "UTF-8");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports only whether the cache file exists, not whether its contents can be read.
     */
    public static boolean hasValidCachedServers(Context appContext) {
        String serverSerPath = VpnUtils.getFilePath(appContext, "server_valid_cached_ipsec.ser");
        return new File(serverSerPath).exists();
    }

    /**
     * Returns null when the file is missing, unreadable or lacks either key, or when user_id is 0,
     * so 0 stands for no user.
     */
    public static ServerTag loadUser(Context context) {
        String tokenName = VpnUtils.getFilePath(context, "user.dat");
        if (!new File(tokenName).exists()) {
            return null;
        }

        try {
            String text = EncryptedFileStore.readDecodedText(tokenName, "UTF-8");
            JSONObject jo = new JSONObject(text);
            ServerTag serverTag = new ServerTag();
            serverTag.name = jo.getString("user_token");
            serverTag.count = jo.getInt("user_id");

            if (serverTag.count != 0) {
                return serverTag;
            } else {
                return null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
