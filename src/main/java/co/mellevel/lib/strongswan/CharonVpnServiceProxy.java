/*
 * Bridges a native IKEv2 daemon to the app's VpnService. connect records the latest requested host
 * and wakes a worker thread that the constructor starts. The worker tears down any current
 * session; for a non-empty host it then initializes the daemon, builds a text configuration and
 * initiates it. The daemon calls back into the @Keep methods: updateStatus maps its codes onto
 * service states, protect keeps its sockets outside the tunnel, and BuilderAdapter collects tunnel
 * settings and establishes the interface. The worker holds this object's lock while it handles a
 * request, so connect blocks meanwhile.
 */
package co.mellevel.lib.strongswan;

import android.annotation.TargetApi;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.system.OsConstants;
import android.text.TextUtils;

import androidx.annotation.Keep;

import co.mellevel.lib.ACVpnService;
import co.mellevel.lib.AppConfig;
import co.mellevel.lib.utils.ProxyServerManager;
import co.mellevel.lib.utils.VpnStatus;
import co.mellevel.lib.utils.VpnUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CharonVpnServiceProxy implements Runnable {

    /**
     * Worker thread running run(); started once, in the constructor.
     */
    public Thread thread;
    /**
     * Checked only after an empty-host request; there, true ends the worker loop.
     */
    public volatile boolean quit;
    ACVpnService vpnService;
    private BuilderAdapter builder;
    /**
     * Host of the active session; a non-empty value means disconnect() has a session to tear down.
     */
    private String currentServer;
    /**
     * Latest host asked for by connect; a newer call overwrites one not yet handled.
     */
    private String pendingServer;
    /**
     * While true, updateStatus ignores status 2 reports from the daemon.
     */
    private volatile boolean disconnecting;
    /**
     * Loaded lazily by run() or getTrustedCertificates, whichever runs first; stays null if the
     * asset cannot be read.
     */
    private volatile X509Certificate serverCertificate;
    private volatile boolean hasPendingRequest;
    /**
     * Port ranges written into the daemon config. They are zero until loadDropPortConfig reads
     * them and are never reset between sessions.
     */
    private int dropUdpStart;
    private int dropUdpEnd;
    private int dropTcpStart;
    private int dropTcpEnd;

    // last status reported by the daemon, -1 before the first one
    private int status;

    /**
     * Starts the worker at once; it waits until connect posts a request.
     */
    public CharonVpnServiceProxy(ACVpnService service) {
        builder = new BuilderAdapter();
        disconnecting = false;
        hasPendingRequest = false;
        dropUdpStart = 0;
        dropUdpEnd = 0;
        dropTcpStart = 0;
        dropTcpEnd = 0;
        status = -1;
        this.vpnService = service;

        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }


    /**
     * Posts the request under the lock, so the worker sees host and flag together. Calls made
     * before the worker wakes collapse: only the last host is kept.
     */
    public final void connect(String host) {
        synchronized (this) {
            pendingServer = host;
            hasPendingRequest = true;
            notifyAll();
        }

        // close notification at once.
        if (TextUtils.isEmpty(host)) {
            // A null or empty host is a stop request, so the foreground notification is removed
            // now rather than after the worker's teardown.
            vpnService.stopForeground(true);
        }
    }

    @Keep
    public void addRemediationInstruction(String instruction) {

    }

    /**
     * Queues a stop unless the disconnect_config object sets reconnect to true; in that case
     * nothing is done here.
     */
    @Keep
    public void disconnectByServer() {
        JSONObject disconnectObject = AppConfig.getInstance().getConfigObject("disconnect_config");
        if (disconnectObject == null || !disconnectObject.optBoolean("reconnect", false)) {
            connect(null);
        }
    }

    /**
     * Marks a daemon socket so its traffic bypasses the VPN tunnel, through VpnService.protect.
     */
    @Keep
    public boolean protect(int socket) {
        return vpnService.protect(socket);
    }

    /**
     * A missing drop_p2p object, or enable_ipsec set to false, leaves the previous ranges. In each
     * array the first two ints are start and end. If parsing throws, values already assigned stay:
     * for example, udp can be updated while tcp keeps its old range.
     */
    private void loadDropPortConfig() {
        JSONObject object = AppConfig.getInstance().getConfigObject("drop_p2p");
        if (object == null) {
            return;
        }
        boolean enable = object.optBoolean("enable_ipsec", true);
        if (!enable) {
            return;
        }
        try {
            JSONArray udp = object.getJSONArray("udp");
            dropUdpStart = udp.getInt(0);
            dropUdpEnd = udp.getInt(1);
            JSONArray tcp = object.getJSONArray("tcp");
            dropTcpStart = tcp.getInt(0);
            dropTcpEnd = tcp.getInt(1);
        } catch (Exception e) {
        }
    }

    @Override
    public void run() {
        // Loaded before the first request so the certificate is ready when the daemon asks for it.
        if (serverCertificate == null) {
            serverCertificate = loadCertificate();
        }

        while (true) {
            synchronized (this) {
                try {
                    // wait releases the lock so connect can post; the loop guards against spurious
                    // wakeups.
                    while (!hasPendingRequest) {
                        wait();
                    }

                    hasPendingRequest = false;
                    // Every request first ends the current session, so a new host replaces the old
                    // one and an empty host simply stops.
                    disconnect();

                    // pendingServer is still set during the disconnect() above, so switching
                    // servers leaves the tun reader open.
                    if (!TextUtils.isEmpty(pendingServer)) {
                        currentServer = pendingServer;
                        pendingServer = null;
                        // Cleared before updateStatus(2), which would otherwise be ignored.
                        disconnecting = false;
                        // set state
                        updateStatus(2);
                        SimpleFetcher.enable();

                        // Gives a fresh platform builder and route config before the daemon starts
                        // calling addAddress, addRoute and the other callbacks.
                        builder.reset();

                        final String logFile = vpnService.getFilesDir().getAbsolutePath() + "/" + "charon.log";
                        final String appDir = vpnService.getFilesDir().getAbsolutePath();

                        boolean success = initializeCharon(builder, logFile, -1, appDir);
                        // updateStatus(8) reports a generic error and queues connect(null). The
                        // next loop pass then reports status 9 and leaves the worker waiting.
                        if (!success) {
                            updateStatus(8);
                            currentServer = null;
                            continue;
                        }

                        loadDropPortConfig();
                        CharonConfig charonConfig = new CharonConfig();
                        charonConfig.put("global.language", Locale.getDefault().getLanguage());
                        charonConfig.put("global.crl", true);
                        charonConfig.put("global.ocsp", true);
                        charonConfig.put("global.drop_port_udp_start", dropUdpStart);
                        charonConfig.put("global.drop_port_udp_end", dropUdpEnd);
                        charonConfig.put("global.drop_port_tcp_start", dropTcpStart);
                        charonConfig.put("global.drop_port_tcp_end", dropTcpEnd);

                        // The connection.* keys describe the IKEv2 EAP session; the credentials
                        // come from values stored through VpnUtils.
                        charonConfig.put("connection.server", currentServer);
                        charonConfig.put("connection.username", VpnUtils.getString2(vpnService, "eap_user"));
                        charonConfig.put("connection.password", VpnUtils.getString2(vpnService, "eap_passwd"));
                        charonConfig.put("connection.type", "ikev2-eap");
                        charonConfig.put("connection.certreq", true);

                        String id = VpnUtils.getVpnAccount(vpnService);
                        String id2 = VpnUtils.getVpnPassword(vpnService);
                        // local_id joins account and password with a dot and appends the same
                        // domain used as remote_id.
                        id = id + "." + id2 + "@ThisIsSparta.we";

                        charonConfig.put("connection.local_id", id);
                        charonConfig.put("connection.remote_id", "ThisIsSparta.we");

                        StringBuilder configText = new StringBuilder();
                        // Serializes the dotted keys into the text profile passed to the native
                        // initiate.
                        charonConfig.write(charonConfig.entries, configText);
                        initiate(configText.toString());
                    } else {
                        // Reached for stop requests; quit is honoured only here, after the session
                        // is down.
                        updateStatus(9);
                        if (quit) {
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    // If the worker is interrupted, the session is torn down and status 9
                    // reported, then the loop goes back to waiting.
                    disconnect();
                    updateStatus(9);
                }
            }
        }
    }

    /**
     * Acts only when a session exists. Status 9 is reported first and disconnecting is set, so
     * later status 2 reports cannot undo that state while the daemon shuts down.
     */
    private void disconnect() {
        synchronized (this) {
            if (!TextUtils.isEmpty(currentServer)) {
                updateStatus(9);
                disconnecting = true;
                SimpleFetcher.disable();
                deinitializeCharon();
                currentServer = null;

                // time to close stream.
                if (TextUtils.isEmpty(pendingServer)) {
                    builder.closeReader();
                }
            }
        }
    }

    /**
     * Reads the bundled cert.pem asset as X.509 and closes the stream in finally; returns null on
     * any certificate or I/O failure.
     */
    private X509Certificate loadCertificate() {
        X509Certificate certificate = null;
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            InputStream inputStream = vpnService.getAssets().open("cert.pem");
            try {
                certificate = (X509Certificate) factory.generateCertificate(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return certificate;
    }

    @Keep
    private static String getAndroidVersion() {
        String version = "Android " + Build.VERSION.RELEASE + " - " + Build.DISPLAY;
        // SECURITY_PATCH exists only from API 23, so older versions report just release and
        // display.
        if (Build.VERSION.SDK_INT >= 23) {
            version += "/" + Build.VERSION.SECURITY_PATCH;
        }
        return version;
    }

    @Keep
    private static String getDeviceString() {
        return Build.MODEL + " - " + Build.BRAND + "/" + Build.PRODUCT + "/" + Build.MANUFACTURER;
    }

    /**
     * Returns a one-element array holding the DER encoding of the bundled certificate, retrying
     * the load if it failed earlier. Returns null if the certificate is still missing or cannot be
     * encoded.
     */
    @Keep
    private byte[][] getTrustedCertificates() {
        List<byte[]> certs = new ArrayList<>();

        try {
            if (serverCertificate == null) {
                serverCertificate = loadCertificate();
            }
            if (serverCertificate != null) {
                certs.add(serverCertificate.getEncoded());
            } else {
                return null;
            }
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
            return null;
        }

        return certs.toArray(new byte[certs.size()][]);
    }

    @Keep
    private byte[][] getUserCertificate() {
        throw new UnsupportedOperationException("unsupported getUserCertificate");
    }

    @Keep
    private PrivateKey getUserKey() {
        throw new UnsupportedOperationException("unsupported getUserKey");
    }

    /**
     * Returns false when the daemon cannot start; run() then reports status 8.
     */
    public native boolean initializeCharon(BuilderAdapter builder, String logfile, int loglevel, String appDir);

    public native void initiate(String profile);

    public native void deinitializeCharon();

	/* methods used by the daemon to propagate status information */

    @Keep
    public void updateStatus(int status) {
        // A repeated code is dropped. status starts at -1, so the first report always passes. Code
        // 1 also zeroes the byte counts. Codes 3 to 8 record the code, queue a stop through
        // connect(null) and report state 4 with the named reason.
        if (this.status == status) {
            return;
        }

        switch (status) {
            case 1:
                this.status = status;
                vpnService.setState(2);
                updateByteCount(0, 0);
                break;
            case 2:
                // A status 2 arriving during teardown is not recorded, so the same code arriving
                // later is not treated as a repeat.
                if (!disconnecting) {
                    this.status = status;
                    vpnService.setState(1);
                }
                break;
            case 9:
                this.status = status;
                vpnService.setState(0);
                break;
            case 8:
                this.status = status;
                // When called on the worker, connect(null) re-enters the lock the worker already
                // holds and sets a request that the loop handles next.
                connect(null);
                vpnService.setState(4, "generic_error");
                break;
            case 5:
                this.status = status;
                connect(null);
                vpnService.setState(4, "lookup_error");
                break;
            case 6:
                this.status = status;
                connect(null);
                vpnService.setState(4, "unreachable_error");
                break;
            case 3:
                this.status = status;
                connect(null);
                vpnService.setState(4, "auth_error");
                break;
            case 4:
                this.status = status;
                connect(null);
                vpnService.setState(4, "peer_auth_error");
                break;
            case 7:
                this.status = status;
                connect(null);
                vpnService.setState(4, "certificate_unavailable");
                break;
            default:
                break;
        }
    }

    @Keep
    public void updateByteCount(long in, long out) {
        // Counts reach VpnStatus only when the service allows status reporting.
        if (ACVpnService.shouldReportStatus()) {
            VpnStatus.updateByteCounts(vpnService, in, out);
        }
    }

    @Keep
    public void updateImcState(int state) {
    }

    /**
     * Per-session tunnel settings gathered from daemon callbacks and applied to a
     * VpnService.Builder by applyTo.
     */
    public final class RouteConfig {
        final List<Route> addresses = new ArrayList<>();

        /**
         * IPv4 and IPv6 routes are kept apart so each family can be filtered and applied on its
         * own.
         */
        final List<Route> routesV4 = new ArrayList<>();

        final List<Route> routesV6 = new ArrayList<>();
        private final int flags;
        /**
         * When non-empty, these replace routesV4 or routesV6 in applyTo.
         */
        private final RouteSet includedV4 = new RouteSet();
        private final RouteSet includedV6 = new RouteSet();
        int mtu = 1500;
        /**
         * Set by markFamily from addresses and DNS servers. A family without its flag gets
         * allowFamily instead of routes.
         */
        private boolean hasIpv4;
        private boolean hasIpv6;

        public RouteConfig() {
            flags = 0x0;
        }

        /**
         * Delegates to InetAddress.getByName, which parses literals and may resolve names.
         * Anything that is not an Inet6Address counts as IPv4.
         */
        static boolean isIpv6Address(String address)
                throws UnknownHostException {
            InetAddress inetAddress = InetAddress.getByName(address);

            if (inetAddress instanceof Inet4Address) {
                return false;
            } else if (inetAddress instanceof Inet6Address) {
                return true;
            }

            return false;
        }

        /**
         * Addresses go on first, then per-family routes minus the proxy-server bypass set, then
         * the MTU.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public final void applyTo(VpnService.Builder builder) {

            for (Route route : addresses) {
                builder.addAddress(route.getAddress(), route.prefixLength);
            }

            RouteSet set;
            // Each proxy server IP becomes a /32 route; entries that fail to parse are skipped.
            List<String> bypasses = ProxyServerManager.getServerIps();
            set = new RouteSet();
            for (String itemIP : bypasses) {
                try {
                    set.add(new Route(itemIP, 32));
                } catch (UnknownHostException e) {
                }
            }

            if (hasIpv4) {
                // routes to add, minus the bypassed server addresses
                RouteSet base = new RouteSet();
                if (includedV4.routes.size() > 0) {
                    base.copyFrom(includedV4);
                } else {
                    base.addAll(routesV4);
                }

                base.removeAll(set);

                for (Route route : base.toList()) {
                    try {
                        builder.addRoute(route.getAddress(), route.prefixLength);
                    } catch (IllegalArgumentException ex) {
                        // Only a multicast route rejected by the builder is skipped; any other
                        // rejected route aborts applyTo.
                        if (!route.getAddress().isMulticastAddress()) {
                            throw ex;
                        }
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // No IPv4 address or DNS server was seen, so IPv4 traffic is allowed to bypass the
                // tunnel rather than being blocked.
                builder.allowFamily(OsConstants.AF_INET);
            }

            if (hasIpv6) {

                // routes to add, minus the bypassed server addresses
                RouteSet base = new RouteSet();
                if (includedV6.routes.size() > 0) {
                    base.copyFrom(includedV6);
                } else {
                    base.addAll(routesV6);
                }

                base.removeAll(set);

                for (Route route : base.toList()) {
                    try {
                        builder.addRoute(route.getAddress(), route.prefixLength);
                    } catch (IllegalArgumentException ex) {
                        if (!route.getAddress().isMulticastAddress()) {
                            throw ex;
                        }
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.allowFamily(OsConstants.AF_INET6);
            }

            builder.setMtu(mtu);
        }

        /**
         * An address that cannot be parsed is only logged and marks no family.
         */
        public final void markFamily(String address) {
            try {
                if (isIpv6Address(address)) {
                    hasIpv6 = true;
                } else {
                    hasIpv4 = true;
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the daemon's tunnel settings and establishes the interface. Every method locks the
     * adapter, so callbacks and reset never interleave.
     */
    public class BuilderAdapter {

        /**
         * Platform builder that receives DNS servers and search domains directly; replaced after
         * each successful establish.
         */
        private VpnService.Builder vpnBuilder;

        private RouteConfig currentConfig;

        /**
         * Config of the last established tun, reused by establishNoDns. It holds no DNS servers or
         * search domains, because those live only in the builder.
         */
        private RouteConfig previousConfig;

        private TunReader reader = new TunReader();

        public BuilderAdapter() {
        }

        /**
         * Must run before the daemon's callbacks, which dereference vpnBuilder and currentConfig.
         */
        public final synchronized void reset() {
            this.vpnBuilder = vpnService.createBuilder();
            currentConfig = new RouteConfig();
        }

        /**
         * Records the address and its family; returns false only when an IllegalArgumentException
         * is thrown.
         */
        @Keep
        public synchronized boolean addAddress(String address, int prefixLength) {
            boolean success = false;

            try {
                currentConfig.addresses.add(new Route(address, prefixLength));
                currentConfig.markFamily(address);
                success = true;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                success = true;
            } catch (IllegalArgumentException e) {
            }

            return success;
        }

        /**
         * The platform builder checks the address and rejects a bad one, giving false. Marking its
         * family keeps that family routed through the tunnel.
         */
        @Keep
        public synchronized boolean addDnsServer(String address) {
            boolean success = false;

            try {
                vpnBuilder.addDnsServer(address);
                currentConfig.markFamily(address);
                success = true;
            } catch (IllegalArgumentException e) {
            }

            return success;
        }

        @Keep
        public synchronized boolean addRoute(String address, int prefixLength) {
            boolean success = false;

            try {
                if (RouteConfig.isIpv6Address(address)) {
                    currentConfig.routesV6.add(new Route(address, prefixLength));
                } else {
                    currentConfig.routesV4.add(new Route(address, prefixLength));
                }
                success = true;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                success = true;
            } catch (IllegalArgumentException e) {
            }

            return success;
        }

        @Keep
        public synchronized boolean addSearchDomain(String domain) {
            boolean success = false;

            try {
                vpnBuilder.addSearchDomain(domain);
                success = true;
            } catch (IllegalArgumentException e) {
            }
            return success;
        }

        /**
         * Interrupt and join come before close, so the read loop ends before its descriptor is
         * closed. On a channel read, the interrupt closes the channel and raises
         * ClosedByInterruptException in the reader.
         */
        public final synchronized void closeReader() {
            TunReader reader = this.reader;
            if (reader.descriptor != null) {
                try {
                    reader.thread.interrupt();
                    reader.thread.join();
                    reader.descriptor.close();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                reader.descriptor = null;
            }
        }

        /**
         * Applies the collected config and asks the platform for the interface. Any exception, or
         * a null descriptor, yields null and keeps currentConfig. On success the old reader is
         * closed, the config moves to previousConfig, and a fresh builder and config wait for the
         * next round.
         */
        private synchronized ParcelFileDescriptor establishTun() {
            ParcelFileDescriptor pfd;
            try {

                currentConfig.applyTo(vpnBuilder);
                pfd = vpnBuilder.establish();
                if (pfd != null) {
                    closeReader();

                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (pfd == null) {
                return null;
            }
            vpnBuilder = vpnService.createBuilder();
            previousConfig = currentConfig;
            currentConfig = new RouteConfig();
            return pfd;
        }

        /**
         * detachFd hands the raw descriptor to the caller, which then owns closing it; -1 signals
         * failure.
         */
        @Keep
        public synchronized int establish() {
            ParcelFileDescriptor descriptor = establishTun();
            if (descriptor != null) {
                return descriptor.detachFd();
            }
            return -1;
        }

        /**
         * Rebuilds the last established addresses, routes and MTU on a throwaway builder, so no
         * DNS servers or search domains are set and vpnBuilder and currentConfig stay untouched.
         * Returns -1 before any successful establish, or on failure.
         */
        @Keep
        public synchronized int establishNoDns() {
            if (previousConfig == null) {
                return -1;
            }

            ParcelFileDescriptor pfd;

            try {

                VpnService.Builder builder = vpnService.createBuilder();
                previousConfig.applyTo(builder);
                pfd = builder.establish();

            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }

            if (pfd == null) {
                return -1;
            }

            return pfd.detachFd();
        }

        /**
         * Takes effect when applyTo sets the MTU; the reader also sizes its buffer from
         * currentConfig.mtu.
         */
        @Keep
        public synchronized boolean setMtu(int newMtu) {
            boolean success = false;

            try {
                currentConfig.mtu = newMtu;
                success = true;
            } catch (IllegalArgumentException e) {
            }

            return success;
        }

        /**
         * Drains packets from the tun descriptor and discards them, until end of stream or an
         * interrupt.
         */
        final class TunReader implements Runnable {

            Thread thread;

            ParcelFileDescriptor descriptor;

            public final synchronized void run() {
                try {
                    FileInputStream istream = new FileInputStream(descriptor.getFileDescriptor());
                    // Buffer length is currentConfig.mtu as it stands when run starts.
                    ByteBuffer buf = ByteBuffer.allocate(currentConfig.mtu);
                    int len;

                    while (true) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            len = istream.getChannel().read(buf);
                            // clear resets the position that the channel read advanced; without it
                            // the buffer would fill and every later read would return 0.
                            buf.clear();
                            if (len < 0) {
                                break;
                            }
                        } else {
                            // This branch polls available() instead of blocking. It sleeps 250 ms
                            // when idle, so an interrupt ends it through InterruptedException, and
                            // it checks the interrupt flag after each read.
                            boolean idle = true;

                            if (istream.available() > 0) {
                                len = istream.read(buf.array());
                                buf.clear();

                                if (len < 0 || Thread.interrupted()) {
                                    break;
                                }

                                idle = false;
                            }

                            if (idle) {
                                Thread.sleep(250);
                            }
                        }
                    }
                } catch (ClosedByInterruptException e) {
                } catch (InterruptedException e) {
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    static {
        // The static initializer runs before any instance exists, so the natives are loaded before
        // the constructor's worker can call them. Below API 18, three libraries are loaded ahead
        // of androidbridge.
        if (Build.VERSION.SDK_INT < 18) {
            System.loadLibrary("strongswan");
            System.loadLibrary("charon");
            System.loadLibrary("ipsec");
        }
        System.loadLibrary("androidbridge");
    }

}
