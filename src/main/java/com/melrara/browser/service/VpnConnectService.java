/*
 * Runs a started VPN service that drives a VpnAgent connection and mirrors its progress in static
 * fields that other code can read. It broadcasts each change as an event-bus event and keeps an
 * ongoing traffic notification. onCreate registers the connection and byte-count listeners, and
 * onStartCommand records the source and server area and calls connect. The listener callbacks then
 * update connectState and report analytics keyed by connectSource. A disconnect stops the service,
 * and onDestroy removes the listeners, clears the notification and resets the state.
 */
package com.melrara.browser.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import co.mellevel.lib.ACVpnService;
import co.mellevel.lib.VpnAgent;
import co.mellevel.lib.VpnError;
import co.mellevel.lib.VpnListener;
import co.mellevel.lib.model.ServerArea;
import co.mellevel.lib.utils.VpnStatus;

import com.melrara.api.ApiHolder;
import com.melrara.api.utils.ColorUtils;
import com.melrara.api.utils.PrefUtils;
import com.melrara.browser.BrowserApp;
import com.melrara.browser.R;
import com.melrara.browser.activity.vpn.VPNContainerActivity;
import com.melrara.browser.activity.vpn.VpnServerFragment;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.framework.util.EventReporter;
import com.melrara.framework.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VpnConnectService extends Service implements VpnStatus.ByteCountListener {

    // -1 未连接，0 连接中，1 已连接，2 出错
    public static int connectState = -1;
    /**
     * Set from the "from" extra. Values 1 to 4 choose which analytics event names are reported;
     * any other value reports none. It is static, so it keeps its value across later starts that
     * carry no "from".
     */
    public static int connectSource = -1;
    /**
     * Filled by onError from the VpnError value, 1 to 8. It starts at 0, and an error matching
     * none of the listed cases leaves the previous value in place.
     */
    public static int errorCode;

    VpnAgent vpnAgent = null;
    /**
     * Null means no area was chosen. This null is passed straight to connect, and the notification
     * title then shows the automatic-choice text.
     */
    ServerArea serverArea = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can't be bound, so it only runs through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both listeners registered here are removed in onDestroy, so each created instance pairs
        // its registration with a removal.
        vpnAgent = VpnAgent.getInstance(this);
        vpnAgent.addVpnListener(vpnListener);
        VpnStatus.addByteCountListener(this);
        List<String> apps = new ArrayList<>(); // 该列表未被使用
        apps.add(getPackageName());
        vpnAgent.setAllowVpnApplicationList(null);
        // 设置VPN名称
        vpnAgent.setVpnName("vpn_browser");
        // 设置连接超时
        vpnAgent.setConnectTimeout(20);
    }

    @Override
    public void onDestroy() {
        // Resetting the state before anything else makes any byte-count Runnable still queued on
        // the main handler return without reposting the notification.
        connectState = -1;
        vpnAgent.disconnect();

        NotificationManager manager = (NotificationManager) ApiHolder.getInstance().context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the id that startForeground uses, so this removes the traffic notification.
        manager.cancel(1);

        VpnStatus.removeByteCountListener(this);
        vpnAgent.removeVpnListener(vpnListener);
        // Posts the same event as onDisconnected, so listeners hear about the stop even when it
        // doesn't come from that callback.
        EventBusUtils.postEvent(2031, null, null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without "from" (the restart after the VPN consent in
        // BaseActivity), keeps the previous source and area.
        if (intent != null && intent.hasExtra("from")) {
            connectSource = intent.getIntExtra("from", -1);
            Serializable areaObj = intent.getSerializableExtra("area");
            // Only a HashMap holding "flag" and "area" keys selects a server. Any other extra, or
            // none, falls back to null, the automatic choice.
            if (areaObj != null && areaObj instanceof HashMap) {
                @SuppressWarnings("unchecked") HashMap<String, String> area = (HashMap<String, String>) areaObj;
                String flag = area.get("flag");
                String country = area.get("area");
                serverArea = new ServerArea(flag, country);
            } else {
                serverArea = null;
            }
        }

        Intent configIntent = new Intent(this, VPNContainerActivity.class);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The configuration intent is set again before every connect, so it opens the VPN screen
        // in a new task.
        vpnAgent.setConfigIntent(PendingIntent.getActivity(this, 0, configIntent, 0));

        vpnAgent.connect(serverArea);
        // If the system kills the service, it restarts it with the last intent, so the same source
        // and area are applied again.
        return START_REDELIVER_INTENT;
    }

    public VpnListener vpnListener = new VpnListener() {

        @Override
        public void onPreparing() {
            connectState = 0;
            EventBusUtils.postEvent(2028, null, null);
        }

        @Override
        public void onAuth(Intent intent) {
            connectState = 0;
            // Passes the agent's consent intent inside the event so a listener can launch it.
            EventBusUtils.postEvent(2026, null, intent);
        }

        @Override
        public void onConnected(ServerArea serverArea) {
            connectState = 1;
            ToastUtils.showToast(BrowserApp.getAppContext(), R.string.msg_vpn_connect);
            // Stores the connect time in preferences, and onDisconnected removes it again.
            PrefUtils.put("start_connect_time", System.currentTimeMillis());
            EventBusUtils.postEvent(2029, null, null);

            // Source 3 alone gets this extra event on top of the common connected event.
            if (connectSource == 3) {
                EventBusUtils.postEvent(2033, null, null);
            }

            if (connectSource == 1) {
                EventReporter.reportEvent("lsbr_vpnbanner_connected");
            } else if (connectSource == 2) {
                EventReporter.reportEvent("lsbr_vpn_connected");
            } else if (connectSource == 3) {
                EventReporter.reportEvent("lsbr_whitevpn_connected");
            } else if (connectSource == 4) {
                EventReporter.reportEvent("lsbr_autovpn_connected");
            }
        }

        @Override
        public void onConnecting(ServerArea serverArea) {
            // Posts the same event as onPreparing, so listeners see both phases as one connecting
            // state.
            connectState = 0;
            EventBusUtils.postEvent(2028, null, null);

            if (connectSource == 1) {
                EventReporter.reportEvent("lsbr_vpnbanner_loading");
            } else if (connectSource == 2) {
                EventReporter.reportEvent("lsbr_vpn_loading");
            } else if (connectSource == 3) {
                EventReporter.reportEvent("lsbr_whitevpn_loading");
            } else if (connectSource == 4) {
                EventReporter.reportEvent("lsbr_autovpn_loading");
            }
        }

        @Override
        public void onDisconnected() {
            connectState = -1;
            PrefUtils.remove("start_connect_time");
            EventBusUtils.postEvent(2031, null, null);
            // Stopping the service leads to onDestroy, which disconnects, cancels the notification
            // and posts the disconnect event again.
            stopSelf();
        }

        @Override
        public void onError(VpnError error) {
            // An error leaves the service running with state 2. Only a disconnect stops it.
            connectState = 2;
            switch (error) {
                case NO_VALID_SERVER:
                    errorCode = 1;
                    break;
                case INVALID_CONFIG:
                    errorCode = 2;
                    break;
                case INCOMPATIBLE_OS:
                    errorCode = 3;
                    break;
                case FAIL_TO_START_SERVICE:
                    errorCode = 4;
                    break;
                case NO_NETWORK:
                    errorCode = 5;
                    break;
                case FORBIDDEN_USER:
                    errorCode = 6;
                    break;
                case INCOMPATIBLE_NATIVE_LIB:
                    errorCode = 7;
                    break;
                case CONNECT_TIMEOUT:
                    errorCode = 8;
                    break;
            }
            EventBusUtils.postEvent(2030, null, null);

            HashMap<String, String> attr = new HashMap<>();
            attr.put("failreason", String.valueOf(errorCode));
            EventReporter.reportEvent("lsbr_vpn_fail", attr);
            ToastUtils.showToast(BrowserApp.getAppContext(), R.string.msg_vpn_connect_error);
        }
    };

    /**
     * Returns a short human-readable size. Bytes use 1024 steps and bits use 1000 steps. Any count
     * below one unit, including 0, returns early, which keeps the logarithm off 0 and makes exp at
     * least 1 for the prefix index. For example, 1536 bytes gives exp 1 and prefix K, then
     * 1536/1024 = 1.5, so the result is "1.5 KB". 200 bytes in bits becomes 1600, which gives exp
     * 1, prefix k, and "1.6 kbit". 100 bytes gives "100 B".
     */
    private static String formatByteCount(long count, boolean inBits) {
        int unit = inBits ? 1000 : 1024;

        if (inBits) {
            count = count * 8;
        }

        if (count < unit) {
            return "" + count + (inBits ? " bit" : " B");
        }

        int exp = (int) (Math.log(count) / Math.log(unit));
        String pre = "" + ((inBits ? "kMGTPE" : "KMGTPE").charAt(exp - 1));

        String result = "";
        if (inBits) {
            result = String.format(Locale.getDefault(), "%.1f %sbit", count / Math.pow(unit, exp), pre);
        } else {
            result = String.format(Locale.getDefault(), "%.1f %sB", count / Math.pow(unit, exp), pre);
        }
        return result;
    }

    @Override
    public void updateByteCount(ACVpnService service, long in, long out, long diffIn, long diffOut, int timestamp) {
        // The indexed format puts the rate before each total. Each delta is divided by timestamp
        // as integer division, and the result is shown in bits. For example, in=1536, diffIn=400
        // and timestamp=2 give 200 bytes, then 1600 bits, so the text reads "↓1.6 kbit/s 1.5 KB -
        // …".
        final String text = String.format("↓%2$s/s %1$s - ↑%4$s/s %3$s", formatByteCount(in, false), formatByteCount(diffIn / timestamp, true), formatByteCount(out, false), formatByteCount(diffOut / timestamp, true));
        EventBusUtils.postEvent(2032, text, null);
        final String title = ColorUtils.getString(R.string.notification_vpn_title, serverArea == null ? ColorUtils.getResources().getString(R.string.menu_vpn_connect_auto_dec) : VpnServerFragment.getCountryName(serverArea.flag));
        // The notification is built and posted on the main thread through the app's main handler.
        BrowserApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // A count posted just before a disconnect must not bring the notification back.
                if (connectState == -1) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String name = ColorUtils.getResources().getString(R.string.notification_vpn_channel_name);
                    // The channel id must match the one given to the builder below. Creating a
                    // channel that already exists does not add a second one.
                    NotificationChannel channel = new NotificationChannel("channel_download_id", name, NotificationManager.IMPORTANCE_LOW);
                    NotificationManager mManager = (NotificationManager) ApiHolder.getInstance().context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mManager.createNotificationChannel(channel);
                }

                Context context = ApiHolder.getInstance().context;
                Intent intent = new Intent(context, VPNContainerActivity.class);
                // FLAG_UPDATE_CURRENT lets the same PendingIntent be reused on each update.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_download_id").setContentTitle(title).setContentText(text).setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.ic_launcher);
                Bitmap largeBitmap = BitmapFactory.decodeResource(ColorUtils.getResources(), R.mipmap.ic_launcher);
                // setLargeIcon scales an oversized icon down on old systems
                builder.setLargeIcon(largeBitmap);
                builder.setContentIntent(pendingIntent);
                Notification notification = builder.setAutoCancel(false).build();
                // Assigning the flag replaces any flags the builder set, leaving the notification
                // marked ongoing so it stays in place.
                notification.flags = Notification.FLAG_ONGOING_EVENT;
                // Posts it as the service's foreground notification, so Android 8+ keeps the
                // service running in the background.
                startForeground(1, notification);

            }
        });
    }
}
