/*
 * Callbacks that VpnAgent posts on its handler thread as an attempt moves through preparing,
 * consent, connecting, connected, disconnected or error.
 */
package co.mellevel.lib;

import android.content.Intent;

import androidx.annotation.Keep;

import co.mellevel.lib.model.ServerArea;

/**
 * VPN 连接回调
 *
 */
@Keep
public interface VpnListener {

    void onPreparing();

    void onConnecting(ServerArea serverArea);

    void onConnected(ServerArea serverArea);

    void onError(VpnError error);

    void onAuth(Intent intent);

    void onDisconnected();
}
