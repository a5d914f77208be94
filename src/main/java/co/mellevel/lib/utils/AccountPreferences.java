/*
 * Saves the VPN account name and password as plain strings in the app-private shared preferences
 * file "vpn_share_preference"; both setters are package-private and write with apply(), so the
 * disk write happens in the background.
 */
package co.mellevel.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccountPreferences {
    static void saveAccount(Context context, String account) {
        SharedPreferences sp = context.getSharedPreferences("vpn_share_preference", Context.MODE_PRIVATE);
        sp.edit().putString("vpn_account", account).apply();
    }

    static void savePassword(Context context, String pass) {
        SharedPreferences sp = context.getSharedPreferences("vpn_share_preference", Context.MODE_PRIVATE);
        sp.edit().putString("vpn_password", pass).apply();
    }

}
