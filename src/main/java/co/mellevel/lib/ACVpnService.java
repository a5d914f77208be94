/*
 * Runs the VPN tunnel as an Android VpnService and keeps one live instance in a static field so
 * the static helpers can reach it. onCreate builds the CharonVpnServiceProxy, onStartCommand puts
 * the service in the foreground and connects to the server_address extra, and onDestroy tears the
 * tunnel down and clears the instance. Each setState call stores the status for isConnected and
 * broadcasts it to this app only. The static name, configure intent and allowed-app list must be
 * set before createBuilder or buildNotification runs, since those methods read them only at that
 * point.
 */
package co.mellevel.lib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import co.mellevel.lib.strongswan.CharonVpnServiceProxy;
import co.mellevel.lib.utils.AppLog;
import co.mellevel.lib.utils.VpnFilePaths;

import java.net.Socket;
import java.util.List;

/**
 * The VPN service: started by VpnAgent with extra server_address, it runs the tunnel engine
 * through CharonVpnServiceProxy and broadcasts <pkg>.vpnsdk.openvpn_broadcast_status with int
 * status 0 down, 1 connecting, 2 connected, 3 native library incompatible (4 error, with a reason).
 */
public class ACVpnService extends VpnService {
    private static final int NOTIFICATION_ID = 2;
    private static final String CHANNEL_ID = "vpn_service";

    /**
     * Set in onCreate and cleared in onDestroy. The static helpers read it once into a local, so a
     * concurrent onDestroy cannot null it between the check and the use.
     */
    private static volatile ACVpnService instance;
    /**
     * Static, so these settings outlive any one service instance and apply to every later tunnel
     * built by createBuilder.
     */
    private static List<String> allowedApplications;
    private static PendingIntent configIntent;
    private static String vpnName;

    /**
     * The last value passed to setState. It is volatile because isConnected reads it from other
     * threads.
     */
    private volatile int state;
    private CharonVpnServiceProxy proxy;

    public static ACVpnService getInstance() {
        return instance;
    }

    public static boolean isConnected() {
        ACVpnService service = instance;
        // A status of 2 means connected; every other status, or no running service, counts as not
        // connected.
        return service != null && service.state == 2;
    }

    /** Disconnects the tunnel; the service stays until it is stopped. */
    public static void stopVpn() {
        ACVpnService service = instance;
        if (service != null && service.proxy != null) {
            // Passing null as the server is the same call onDestroy makes when it tears down; the
            // service itself keeps running.
            service.proxy.connect(null);
        }
    }

    public static boolean shouldReportStatus() {
        return isConnected();
    }

    /**
     * The caller is ignored. Without a running service this returns false; otherwise
     * VpnService.protect keeps the socket's traffic outside the tunnel.
     */
    public static boolean protectSocket(Object caller, Socket socket) {
        ACVpnService service = instance;
        return service != null && service.protect(socket);
    }

    public static void setAllowedApplications(List<String> packages) {
        // Only the reference is kept, so later changes to the caller's list show up in the next
        // createBuilder.
        allowedApplications = packages;
    }

    public static void setConfigIntent(PendingIntent intent) {
        configIntent = intent;
    }

    public static void setVpnName(String name) {
        vpnName = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is published before the proxy is built, so the static helpers still see the
        // service when the engine fails to load.
        instance = this;
        try {
            proxy = new CharonVpnServiceProxy(this);
        } catch (LinkageError e) {
            AppLog.logErrorWithThrowable("ACVpnService", "tunnel engine not loadable", e);
            setState(3);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing or empty extra skips both the foreground start and the
        // connect.
        String server = intent == null ? null : intent.getStringExtra("server_address");
        if (proxy != null && !TextUtils.isEmpty(server)) {
            // Goes foreground before connecting, so the notification is already up while the
            // tunnel comes up.
            startForeground(NOTIFICATION_ID, buildNotification());
            proxy.connect(server);
        }
        // START_NOT_STICKY: once the system kills the service, it is recreated only by a new start
        // intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (proxy != null) {
            proxy.quit = true;
            proxy.connect(null);
        }
        // Cleared after the teardown call, so the static helpers stop reaching this service.
        instance = null;
        super.onDestroy();
    }

    public void setState(int state) {
        this.state = state;
        // The action is built from the package name (see the class comment), and setPackage keeps
        // the broadcast inside this app.
        Intent intent = new Intent(VpnFilePaths.getVpnFilePath(this, "openvpn_broadcast_status"));
        intent.setPackage(getPackageName());
        intent.putExtra("status", state);
        sendBroadcast(intent);
    }

    public void setState(int state, String reason) {
        // The reason is only logged; the broadcast carries just the status number.
        AppLog.logError("ACVpnService", "vpn error: " + reason);
        setState(state);
    }

    /** A builder for the tunnel, carrying the name, configure intent and allowed apps set here. */
    public VpnService.Builder createBuilder() {
        Builder builder = new Builder();
        if (vpnName != null) {
            builder.setSession(vpnName);
        }
        if (configIntent != null) {
            builder.setConfigureIntent(configIntent);
        }
        // addAllowedApplication exists only from Lollipop on; on older systems the list is
        // ignored.
        if (allowedApplications != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String pkg : allowedApplications) {
                try {
                    builder.addAllowedApplication(pkg);
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that is not installed is logged and skipped, so the remaining
                    // packages are still added.
                    AppLog.logError("ACVpnService", "not installed: " + pkg);
                }
            }
        }
        return builder;
    }

    private android.app.Notification buildNotification() {
        // From Android O, a notification must have a channel; creating the channel again with the
        // same id on a later start is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "VPN", NotificationManager.IMPORTANCE_LOW));
        }
        // When configIntent is null, tapping the notification does nothing; setOngoing keeps the
        // user from swiping it away.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(vpnName != null ? vpnName : "VPN")
                .setContentIntent(configIntent)
                .setOngoing(true)
                .build();
    }
}
