/*
 * Runs a VPN connection for its callers. A connect request picks a server node from the cached
 * list in UserStorage, checks VPN consent, starts ACVpnService and arms timeout and watchdog
 * callbacks on a Handler. Progress comes back through two receivers: ActivateReceiver resumes a
 * waiting connect once server configuration finishes, and StatusReceiver handles status codes by
 * reporting results, retrying on another node or announcing a drop. Listener callbacks are posted
 * to the same handler and run under listenersLock. The volatile flags decide whether each step
 * goes ahead, and init must run first because it builds the instance and queues InitTask, which
 * loads the server list.
 */
package co.mellevel.lib;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.Keep;

import co.mellevel.lib.task.ConnectMode;
import co.mellevel.lib.task.Reportable;
import co.mellevel.lib.task.TaskScheduler;
import co.mellevel.lib.model.ServerArea;
import co.mellevel.lib.model.ServerInfo;
import co.mellevel.lib.model.ServerNode;
import co.mellevel.lib.server.ConfigTask;
import co.mellevel.lib.server.ConnectStep;
import co.mellevel.lib.server.PingReportTask;
import co.mellevel.lib.server.RemoteConfigTask;
import co.mellevel.lib.utils.AppLog;
import co.mellevel.lib.utils.ProxyServerManager;
import co.mellevel.lib.utils.UserStorage;
import co.mellevel.lib.utils.VpnFilePaths;
import co.mellevel.lib.utils.VpnUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VPN 代理
 *
 */
public class VpnAgent {

    /**
     * Created once by init and holds only the application context taken in the constructor.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile VpnAgent instance;
    /**
     * Guards listeners in add, remove and every notifier loop.
     */
    private static final Object listenersLock = new Object();

    private Context mContext;
    private Handler handler;

    private ServerNode currentServer;
    /**
     * Reset to 0 before each start, compared against the node's port count in startVpnService and
     * sent with every PingReportTask.
     */
    private int serverIndex;
    private ServerArea selectedArea;
    /**
     * Milliseconds, used as the delay for timeoutTask; setConnectTimeout takes seconds and
     * multiplies by 1000.
     */
    private int connectTimeout = 20000; // 连接超时时间，单位毫秒
    /**
     * True while a connect waits for servers or configuration; InitTask and ActivateReceiver call
     * tryConnect only when it is set, and tryConnect clears it first.
     */
    private volatile boolean connecting = false;
    /**
     * Set by connect and cleared by disconnect or by the first status-2 broadcast; retries only
     * happen while it is true, so a drop after a successful connection is not retried.
     */
    private volatile boolean wantConnected = false;
    private volatile boolean disconnecting;
    /**
     * Starts true so that a connect arriving before InitTask finishes waits instead of picking
     * from an empty list.
     */
    private volatile boolean serversLoading = true;
    /**
     * Set only by timeoutTask; it blocks retries and makes the final status-0 broadcast report
     * CONNECT_TIMEOUT instead of a plain disconnect.
     */
    private volatile boolean connectTimedOut = false;

    private StatusReceiver statusReceiver;
    private List<VpnListener> listeners;

    /**
     * Posted 20 s after each service start and cancelled on status 2; if the VPN is still not up
     * by then, it stops it.
     */
    private Runnable serviceWatchdog = new Runnable() {
        @Override
        public final void run() {
            if (!ACVpnService.isConnected()) {
                ACVpnService.stopVpn();
            }
        }
    };
    /**
     * Posted 10 s after a disconnect or a final drop. It stops the service only if an instance
     * exists and is not connected, so a reconnect inside that window keeps it running.
     */
    private Runnable stopServiceTask = new Runnable() {
        @Override
        public final void run() {
            if (ACVpnService.getInstance() == null) {
                return;
            }
            if (!ACVpnService.isConnected()) {
                Context context = mContext;
                context.stopService(new Intent(context, ACVpnService.class));
            }
        }
    };
    /**
     * Posted connectTimeout ms after tryConnect starts a service; firing while not connected marks
     * the attempt as timed out and stops the VPN.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public final void run() {
            if (!ACVpnService.isConnected()) {
                connectTimedOut = true;
                ACVpnService.stopVpn();
            }
        }
    };

    private VpnAgent(Context context) {
        this.mContext = context.getApplicationContext();
        // new Handler() binds to the calling thread's Looper, so the first init must come from a
        // thread that has one; every callback and notifier runs on that thread.
        this.handler = new Handler();
        this.listeners = new ArrayList<>();

        // 服务器配置步骤的广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(VpnFilePaths.getVpnFilePath(mContext, "openvpn_activate"));
        mContext.registerReceiver(new ActivateReceiver(), intentFilter);
    }

    // 获取下一个服务器
    private ServerNode nextServer(ServerNode current) {
        List<ServerNode> users = UserStorage.cachedUsers;
        if (users == null || users.size() <= 0) {
            return null;
        }
        if (selectedArea == null) {
            if (current != null) {
                int index = users.indexOf(current);
                if (index != -1) {
                    if (index + 1 < users.size()) {
                        return users.get(index + 1);
                    }
                    ServerNode firstServer = users.get(0);
                    requestConfigUpdate(true);
                    return firstServer;
                }
            }
            return users.get(0);
        }

        if (current != null && !current.matches(selectedArea)) {
            current = null;
        }
        if (current == null) {
            for (ServerNode node : users) {
                if (node.matches(selectedArea)) {
                    return node;
                }
            }
        } else {
            // Returns the same-server node that follows the one named like current. Example: X1
            // and X2 are the same server and current is X1: X1 sets bypassOne and X2 is returned.
            // If current is X2, the loop ends and the fallback below returns X1.
            boolean bypassOne = false;
            for (ServerNode node : users) {
                if (node.isSameServer(current)) {
                    if (bypassOne) {
                        return node;
                    }

                    if (TextUtils.equals(node.name, current.name)) {
                        bypassOne = true;
                    }
                }
            }

            for (ServerNode node : users) {
                if (node.isSameServer(current)) {
                    return node;
                }
            }
        }
        return null;
    }

    // 缓存无效或强制时立即更新服务器配置
    private void requestConfigUpdate(boolean force) {
        SharedPreferences sp = mContext.getSharedPreferences("vpn_share_preference", Context.MODE_PRIVATE);
        int versionCode = sp.getInt("valid_servers_version_code", 0);
        boolean isValidCache = UserStorage.hasValidCachedServers(mContext) && versionCode == 4;
        if (isValidCache && !force) {
            if (ConfigTask.isNeeded(mContext)) {
                TaskScheduler.getInstance().enqueue(new ConfigTask(mContext, ConnectMode.HIGH));
            }
        } else {
            if (!ConfigTask.isRunning()) {
                TaskScheduler.getInstance().enqueue(new ConfigTask(mContext, ConnectMode.IMMEDIATE));
            }
        }
    }

    // 尝试连接
    private void tryConnect() {
        connecting = false;

        if (disconnecting) {
            return;
        }

        // 选一个服务器
        List<ServerNode> users = UserStorage.cachedUsers;
        ServerNode newServer = null;
        if (users != null && !users.isEmpty()) {
            // A reload may have replaced the list, so the node with the current name is looked up
            // again in the new list and kept while it still matches the area.
            if (currentServer != null && currentServer.matches(selectedArea)) {
                for (ServerNode node : users) {
                    if (TextUtils.equals(node.name, currentServer.name)) {
                        newServer = node;
                        break;
                    }
                }
            }
            if (newServer == null) {
                newServer = nextServer(currentServer);
            }
        }

        currentServer = newServer;

        // With no node available, the attempt waits on a forced refresh; ActivateReceiver calls
        // tryConnect again on STEP_FINISH.
        if (currentServer == null) {
            connecting = true;
            handler.post(new PreparingNotifier());
            requestConfigUpdate(true);
            return;
        }

        // 检查权限
        try {
            Intent intent = VpnService.prepare(mContext);
            // A non-null intent means the user has not yet granted VPN consent. This path leaves
            // connecting false, so nothing in this class resumes the attempt after consent and the
            // caller must connect again.
            if (intent != null) {
                handler.post(new AuthNotifier());
                return;
            }
        } catch (Throwable e) {
            handler.post(new ErrorNotifier(VpnError.INCOMPATIBLE_OS));
            return;
        }

        // 开始连接
        serverIndex = 0;
        // startVpnService also returns true when it switched to waiting for a refresh, so the
        // timeout is armed in that case too.
        if (startVpnService()) {
            // 开启连接超时定时器
            connectTimedOut = false;
            handler.post(new ConnectingNotifier());
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, connectTimeout);
        }
    }

    /**
     * serverIndex is 0 on entry from both callers, so the loop runs only while the node has no
     * ports. It moves to the next node at most 5 times and stops early if it comes back to the
     * starting name or runs out of nodes. Returns false only after posting an error.
     */
    private boolean startVpnService() {
        try {
            String previousName = currentServer.name;
            boolean bypassOne = false;
            int myServerIndex = 0;
            while (serverIndex >= currentServer.getPorts().size() &&
                    myServerIndex < 5) {
                myServerIndex++;
                serverIndex = 0;
                currentServer = nextServer(currentServer);
                if (currentServer == null) {
                    handler.post(new PreparingNotifier());
                    connecting = true;
                    requestConfigUpdate(true);
                    return true;
                }
                bypassOne = true;
                if (TextUtils.equals(previousName, currentServer.name)) {
                    break;
                }
            }

            // After a node was skipped, the two stored timestamps are removed so that later checks
            // find them absent.
            if (bypassOne) {
                // 更新ping历史倒计时
                SharedPreferences sp = mContext.getSharedPreferences("vpn_share_preference", Context.MODE_PRIVATE);
                sp.edit().remove("key_ping_server_time")
                        .remove("server_list_time")
                        .apply();
            }

            // Keeps a stop scheduled by an earlier disconnect from killing the service that is
            // about to start.
            handler.removeCallbacks(stopServiceTask);

            // 启动服务
            Intent intent = new Intent(mContext, ACVpnService.class);
            intent.putExtra("server_address", currentServer.name);
            mContext.startService(intent);
            handler.removeCallbacks(serviceWatchdog);
            handler.postDelayed(serviceWatchdog, 20 * 1000);
        } catch (IllegalStateException e) {
            handler.post(new ErrorNotifier(VpnError.FAIL_TO_START_SERVICE));
            return false;
        } catch (Throwable e) {
            // An index error is treated as a stale list, so the same refresh-and-wait path runs as
            // for an empty list.
            if (e instanceof IndexOutOfBoundsException) { // 刷新服务器后再试一次
                handler.post(new PreparingNotifier());
                connecting = true;
                requestConfigUpdate(true);
                return true;
            } else {
                AppLog.logErrorWithThrowable("VpnAgent", "start vpn service exception", e);
                handler.postDelayed(new ErrorNotifier(VpnError.INVALID_CONFIG), 1000);
                return false;
            }
        }
        return true;
    }

    /**
     * Called on a status-0 broadcast. Returns true only when ReconnectTask was scheduled 2 s later
     * for the next node, which needs an ongoing wish to connect, no timeout, no disconnect and
     * consent already granted.
     */
    private boolean retryConnection() {
        if (currentServer == null ||
                disconnecting ||
                !wantConnected ||
                connectTimedOut) {
            return false;
        }

        try {
            Intent intent = VpnService.prepare(mContext);
            if (intent != null) {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }

        serverIndex = 0;
        currentServer = nextServer(currentServer);
        if (currentServer == null) {
            return false;
        }

        // With no listeners, no retry is scheduled and the drop goes through the normal status-0
        // handling.
        if (!listeners.isEmpty()) {
            handler.postDelayed(new ReconnectTask(), 2000);
            return true;
        }
        return false;
    }

    /**
     * 初始化VpnAgent实例
     */
    @Keep
    public static VpnAgent getInstance(Context context) {
        init(context);
        return instance;
    }

    /**
     * 初始化VpnAgent
     */
    @Keep
    public static void init(Context context) {
        // Double-checked creation, so InitTask is queued only once per process, when the instance
        // is built.
        if (instance == null) {
            synchronized (VpnAgent.class) {
                if (instance == null) {
                    instance = new VpnAgent(context);
                    TaskScheduler.getInstance().enqueue(instance.new InitTask());
                }
            }
        }
    }

    /**
     * 添加VpnListener
     */
    @Keep
    public void addVpnListener(VpnListener listener) {
        if (listener != null) {
            synchronized (listenersLock) {
                listeners.add(listener);
            }
        }
    }

    /**
     * 开始连接VPN
     */
    @Keep
    public void connect() {
        connect(null);
    }

    /**
     * 连接VPN，指定目标地区
     */
    @Keep
    public void connect(ServerArea area) {
        if (!VpnUtils.isNetworkConnected(mContext)) {
            handler.post(new ErrorNotifier(VpnError.NO_NETWORK));
            return;
        }

        VpnUtils.putLong2(mContext, "connect_time_stamp", System.currentTimeMillis());
        wantConnected = true;
        disconnecting = false;
        selectedArea = area;

        if (statusReceiver == null) {
            statusReceiver = new StatusReceiver();
            Context context = mContext;
            context.registerReceiver(statusReceiver, new IntentFilter(VpnFilePaths.getVpnFilePath(context, "openvpn_broadcast_status")));
        }

        if (serversLoading || !UserStorage.hasValidCachedServers(mContext)) {
            connecting = true;
            handler.post(new PreparingNotifier());

            // 重新加载一次服务器列表
            if (!serversLoading) {
                requestConfigUpdate(false);
            }
        } else {
            tryConnect();
        }
    }

    /**
     * 断开VPN
     */
    @Keep
    public void disconnect() {
        VpnUtils.putLong2(mContext, "connect_time_stamp", 0L);

        // The flags are set before stopVpn so that the status-0 broadcast that follows is not
        // taken as a drop to retry.
        disconnecting = true;
        wantConnected = false;
        handler.removeCallbacks(serviceWatchdog);
        handler.removeCallbacks(timeoutTask);
        handler.removeCallbacks(stopServiceTask);
        handler.postDelayed(stopServiceTask, 10 * 1000);

        ACVpnService.stopVpn();
    }

    /**
     * 获取当前连接的服务器地区
     */
    @Keep
    public ServerArea getConnectedServerArea() {
        // Returns a fresh ServerArea with the current node's flag and area, or null when not
        // connected.
        if (isConnected() && currentServer != null) {
            ServerArea area = new ServerArea();
            area.flag = currentServer.flag;
            area.area = currentServer.area;
            return area;
        }
        return null;
    }

    /**
     * 获取上次选择的地区
     */
    @Keep
    public ServerArea getSelectedServerArea() {
        return selectedArea;
    }

    /**
     * 获取服务器列表
     *
     * @return 去重
     */
    @Keep
    public List<ServerInfo> getServerInfoList() {
        List<ServerInfo> serverInfos = new ArrayList<>();
        List<ServerNode> servers = UserStorage.cachedUsers;

        if (servers == null || servers.isEmpty()) {
            return serverInfos;
        }

        // 按找地区归类到Map
        Map<String, List<ServerNode>> byAreaMap = new HashMap<>();
        for (ServerNode server : servers) {
            String areaKey = server.flag + server.area;
            List<ServerNode> serverNodes = byAreaMap.get(areaKey);
            if (serverNodes == null) {
                serverNodes = new ArrayList<>();
            }
            serverNodes.add(server);
            byAreaMap.put(areaKey, serverNodes);
        }
        // 每个地区里排序
        for (List<ServerNode> list : byAreaMap.values()) {
            Collections.sort(list);
        }

        List<ServerNode> listExample = new ArrayList<>();
        for (String key : byAreaMap.keySet()) {
            ServerNode serverNode = byAreaMap.get(key).get(0);
            listExample.add(serverNode);
        }
        // 地区排序
        Collections.sort(listExample);

        for (ServerNode node : listExample) {
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.serverArea = new ServerArea(node.flag, node.area);
            serverInfo.signal = node.getSignalLevel();
            serverInfos.add(serverInfo);
        }

        return serverInfos;
    }

    /**
     * VPN是否已经连接
     */
    @Keep
    public boolean isConnected() {
        return ACVpnService.isConnected();
    }

    /**
     * 移除VpnListener
     */
    @Keep
    public void removeVpnListener(VpnListener listener) {
        if (listener != null) {
            synchronized (listenersLock) {
                listeners.remove(listener);
            }
        }
    }

    @Keep
    public void setAllowVpnApplicationList(List<String> list) {
        ACVpnService.setAllowedApplications(list);
    }

    /**
     * 设置VPN配置意图
     */
    @Keep
    public void setConfigIntent(PendingIntent intent) {
        ACVpnService.setConfigIntent(intent);
    }

    /**
     * 设置连接超时时间，默认20s
     *
     * @param timeout 单位为秒
     */
    @Keep
    public void setConnectTimeout(int timeout) {
        // Example: 30 becomes 30000 ms, used by the next tryConnect.
        this.connectTimeout = timeout * 1000;
    }

    /**
     * 设置VPN名称
     */
    @Keep
    public void setVpnName(String name) {
        ACVpnService.setVpnName(name);
    }

    // 抓取服务器列表的任务
    final class InitTask implements Reportable, Runnable {

        @Override
        public final int getPriority() {
            // Uses the IMMEDIATE ordinal as its scheduling priority.
            return ConnectMode.IMMEDIATE.ordinal();
        }

        @Override
        public final void run() {
            serversLoading = true;
            // 初始化加载一次配置
            ProxyServerManager.addDefaultServers(mContext);

            UserStorage.currentUser = UserStorage.loadUser(mContext);

            // 加载缓存的服务器列表
            UserStorage.cachedUsers = VpnUtils.loadValidIpsecServers(mContext);
            if (!UserStorage.cachedUsers.isEmpty()) {
                Collections.sort(UserStorage.cachedUsers);
            }
            // 读取配置文件
            AppConfig.getInstance().config = RemoteConfigTask.load(mContext);
            serversLoading = false;

            ProxyServerManager.loadServersFromConfig();
            if (connecting) {
                tryConnect();
            }

            // 更新服务器列表
            requestConfigUpdate(false);

            Context context = mContext;
            SharedPreferences sp = context.getSharedPreferences("vpn_share_preference", Context.MODE_PRIVATE);
            long remoteConfigTime = sp.getLong("fetch_remote_config_timestamp", 0L);
            // The stored default of 0 is not today, so a first run always queues RemoteConfigTask;
            // after that, at most one fetch is queued on a day whose timestamp was stored.
            if (!DateUtils.isToday(remoteConfigTime)) {
                TaskScheduler.getInstance().enqueue(new RemoteConfigTask(context));
            }
        }
    }

    final class ActivateReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // A forbidden user ends in an error, and through ErrorNotifier in a disconnect. On
            // finish, an empty list is reported even when no connect is waiting; otherwise a
            // waiting connect restarts with a fresh timestamp.
            if (TextUtils.equals(intent.getAction(), VpnFilePaths.getVpnFilePath(context, "openvpn_activate"))) {
                ConnectStep status = (ConnectStep) intent.getSerializableExtra("step");
                if (status == ConnectStep.STEP_API_FORBIDDEN) {
                    handler.post(new ErrorNotifier(VpnError.FORBIDDEN_USER));
                    return;
                }

                if (status == ConnectStep.STEP_FINISH) {
                    List<ServerNode> users = UserStorage.cachedUsers;
                    if (users == null || users.isEmpty()) {
                        handler.post(new ErrorNotifier(VpnError.NO_VALID_SERVER));
                        return;
                    }

                    if (connecting) {
                        VpnUtils.putLong2(mContext, "connect_time_stamp", System.currentTimeMillis());
                        tryConnect();
                    }
                }
            }
        }
    }

    // 状态变化接收器
    final class StatusReceiver extends BroadcastReceiver {

        /**
         * lastStatus holds the previous status code and statusTime the time the current attempt
         * started.
         */
        private int lastStatus = 0;
        private long statusTime = 0;

        @Override
        public final void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", 0);
            // 3: 原生库不兼容
            if (status == 3) {
                handler.post(new ErrorNotifier(VpnError.INCOMPATIBLE_NATIVE_LIB));
                return;
            }

            long now;
            // 1: 连接中，记录开始时间
            if (status == 1) {
                lastStatus = 1;
                statusTime = System.currentTimeMillis();
                return;
            }

            // 2: 已连接
            if (status == 2) {
                // Only the first status-2 broadcast in a row notifies and reports success; repeats
                // only cancel the timers.
                if (lastStatus != 2) {
                    lastStatus = 2;

                    // 当前用户为空时更新配置
                    if (!ConfigTask.isRunning() && UserStorage.currentUser == null) {
                        TaskScheduler.getInstance().enqueue(new ConfigTask(mContext, ConnectMode.HIGH));
                    }

                    handler.post(new ConnectedNotifier());

                    // 上报本次连接结果
                    TaskScheduler.getInstance().enqueue(new PingReportTask(context, statusTime, currentServer, serverIndex, true));
                }

                handler.removeCallbacks(serviceWatchdog);
                handler.removeCallbacks(timeoutTask);

                wantConnected = false;
                return;
            }

            // 0: 未连接
            if (status == 0) {
                // A failure is reported only for an attempt that never reached status 2 and only
                // after more than 9000 ms since statusTime; resetting statusTime limits repeats.
                // Example: connecting at t=0 and status 0 at t=12000 reports; another 0 at t=15000
                // is only 3000 ms later and does not.
                if (currentServer != null && lastStatus != 2) {
                    now = System.currentTimeMillis();
                    if (now - statusTime > 9000) {
                        // 上报本次连接结果
                        TaskScheduler.getInstance().enqueue(new PingReportTask(context, statusTime, currentServer, serverIndex, false));
                        statusTime = System.currentTimeMillis();
                    }
                }

                // When a retry is scheduled, listeners are not told about the drop.
                if (retryConnection()) {
                    lastStatus = 0;
                    return;
                }

                // Only the first status 0 after another status notifies and schedules the service
                // stop. A failed attempt moves currentServer to the next node, so the next connect
                // starts from there.
                if (lastStatus != 0) {
                    if (lastStatus != 2) {
                        currentServer = nextServer(currentServer);
                    }
                    lastStatus = 0;

                    if (connectTimedOut) {
                        handler.post(new ErrorNotifier(VpnError.CONNECT_TIMEOUT));
                    } else {
                        handler.post(new DisconnectNotifier());
                    }
                    handler.removeCallbacks(serviceWatchdog);
                    handler.removeCallbacks(timeoutTask);
                    handler.removeCallbacks(stopServiceTask);
                    handler.postDelayed(stopServiceTask, 10 * 1000);
                }
            }
        }
    }

    final class PreparingNotifier implements Runnable {

        @Override
        public final void run() {
            // Runs on the handler thread and holds the lock for the whole callback loop.
            synchronized (listenersLock) {
                for (VpnListener listener : listeners) {
                    listener.onPreparing();
                }
            }
        }
    }

    final class AuthNotifier implements Runnable {

        @Override
        public final void run() {
            // Consent is checked again at run time, so listeners get the intent only if it is
            // still needed.
            Intent intent = VpnService.prepare(mContext);
            if (intent != null) {
                synchronized (listenersLock) {
                    for (VpnListener listener : listeners) {
                        listener.onAuth(intent);
                    }
                }
            }
        }
    }

    final class ConnectingNotifier implements Runnable {

        @Override
        public final void run() {
            synchronized (listenersLock) {
                for (VpnListener listener : listeners) {
                    // Each listener gets its own ServerArea, left empty when no node is set.
                    ServerArea serverArea = new ServerArea();
                    if (currentServer != null) {
                        serverArea.flag = currentServer.flag;
                        serverArea.area = currentServer.area;
                    }
                    listener.onConnecting(serverArea);
                }
            }
        }
    }

    final class ConnectedNotifier implements Runnable {

        @Override
        public final void run() {
            synchronized (listenersLock) {
                for (VpnListener listener : listeners) {
                    ServerArea serverArea = new ServerArea();
                    if (currentServer != null) {
                        serverArea.flag = currentServer.flag;
                        serverArea.area = currentServer.area;
                    }
                    listener.onConnected(serverArea);
                }
            }
        }
    }

    final class DisconnectNotifier implements Runnable {

        @Override
        public final void run() {
            synchronized (listenersLock) {
                for (VpnListener listener : listeners) {
                    listener.onDisconnected();
                }
            }
        }
    }

    final class ErrorNotifier implements Runnable {

        private VpnError error;

        ErrorNotifier(VpnError error) {
            this.error = error;
        }

        @Override
        public final void run() {
            // Every error also tears the connection down and schedules the service stop. Clearing
            // connecting keeps a later STEP_FINISH from starting a new attempt.
            disconnect();
            connecting = false;
            synchronized (listenersLock) {
                for (VpnListener listener : listeners) {
                    listener.onError(error);
                }
            }
        }
    }

    final class ReconnectTask implements Runnable {

        @Override
        public final void run() {
            // The same conditions as retryConnection are checked again, since a disconnect or
            // timeout during the 2 s delay cancels the retry. The timeoutTask armed by tryConnect
            // still applies.
            if (currentServer == null ||
                    disconnecting ||
                    !wantConnected ||
                    connectTimedOut) {
                return;
            }

            startVpnService();
        }
    }
}
