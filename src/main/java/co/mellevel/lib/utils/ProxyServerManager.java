/*
 * Keeps a shared, shuffled list of API server URLs with two cursors: startIndex for
 * getCurrentServer and currentIndex for getActiveServer, which returns only servers flagged to
 * bypass the VPN. Each shuffle marks the first two entries pending-bypass, and getServerIps turns
 * those holding an IPv4 literal into bypassed servers and returns their addresses. All state is
 * static and each public method locks the class.
 */
package co.mellevel.lib.utils;

import android.content.Context;
import android.text.TextUtils;

import co.mellevel.lib.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProxyServerManager {
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * Holds unique URLs, since ProxyServer.equals compares url; the order is set by
     * shuffleServers.
     */
    private static List<ProxyServer> proxyServers = new ArrayList<>();
    private static int startIndex = 0;
    private static int currentIndex = 0;

    /**
     * Adds the four built-in URLs, skipping duplicates. The shuffle then resets the indices and
     * picks the two pending-bypass servers.
     * The comma-separated manifest meta-data vpn_api_servers, when present, takes their place.
     */
    public synchronized static void addDefaultServers(Context context) {
        String servers = VpnUtils.getMetaString(context, "vpn_api_servers");
        if (!TextUtils.isEmpty(servers)) {
            for (String server : servers.split(",")) {
                addServer(server.trim());
            }
            shuffleServers();
            return;
        }
        if (!TextUtils.isEmpty("https://203.0.113.10/")) {
            addServer("https://203.0.113.10/");
        }
        if (!TextUtils.isEmpty("https://203.0.113.11/")) {
            addServer("https://203.0.113.11/");
        }
        if (!TextUtils.isEmpty("https://203.0.113.12/")) {
            addServer("https://203.0.113.12/");
        }
        if (!TextUtils.isEmpty("https://203.0.113.13/")) {
            addServer("https://203.0.113.13/");
        }

        shuffleServers();
    }

    /**
     * Returns true only for a new URL, which tells loadServersFromConfig whether to reshuffle;
     * both callers already hold the class lock.
     */
    private static boolean addServer(String url) {
        ProxyServer server = new ProxyServer(url);
        if (!proxyServers.contains(server)) {
            proxyServers.add(server);
            return true;
        }

        return false;
    }

    /**
     * With no servers, returns the fixed fallback URL. startIndex picks it, so rotateStartIndex
     * moves a retry to the next server. An index past the end falls back to the first entry.
     */
    public synchronized static String getCurrentServer() {
        int serverSize = proxyServers.size();
        if (serverSize == 0) {
            return "https://sdk.proxy-service.example/";
        }

        if (startIndex < serverSize) {
            return proxyServers.get(startIndex).url;
        } else {
            return proxyServers.get(0).url;
        }
    }

    /**
     * Scans every server once from currentIndex, wrapping around: with four servers and
     * currentIndex 3 it checks 3, 0, 1, 2. The first with bypassVpn set becomes currentIndex and
     * its URL is returned; if none is set, as before getServerIps runs, it falls back to
     * getCurrentServer.
     */
    public static String getActiveServer() {
        synchronized (ProxyServerManager.class) {
            int proxyServerSize = proxyServers.size();
            if (proxyServerSize == 0) {
                return "https://sdk.proxy-service.example/";
            }

            for (int i = currentIndex; i < currentIndex + proxyServerSize; i++) {
                ProxyServer proxyServer;
                // One subtraction is enough because currentIndex stays below the size: shuffles
                // reset it to 0, rotateCurrentIndex wraps it, and the list only grows.
                if (i >= proxyServers.size()) {
                    proxyServer = proxyServers.get(i - proxyServerSize);
                } else {
                    proxyServer = proxyServers.get(i);
                }
                if (proxyServer.bypassVpn) {
                    currentIndex = i % proxyServerSize;
                    return proxyServer.url;
                }
            }
            return getCurrentServer();
        }
    }

    /**
     * Clears bypassVpn everywhere, then marks at most two pending servers whose URL contains a
     * dotted IPv4 address and returns those addresses in list order. A pending server with a
     * hostname URL stays unbypassed, so fewer than two IPs may come back.
     */
    public static List<String> getServerIps() {
        synchronized (ProxyServerManager.class) {
            List<String> proxyServerIps = new ArrayList<>();
            Pattern pattern = Pattern.compile("(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)");

            List<ProxyServer> tempProxyServers = new ArrayList<>();
            for (ProxyServer proxyServer : proxyServers) {
                if (proxyServer.pendingBypassVpn) {
                    tempProxyServers.add(proxyServer);
                }
                proxyServer.bypassVpn = false;
            }
            for (ProxyServer proxyServer : tempProxyServers) {
                Matcher matcher = pattern.matcher(proxyServer.url);
                if (matcher.find()) {
                    proxyServerIps.add(matcher.group());
                    proxyServer.bypassVpn = true;
                }
                if (proxyServerIps.size() == 2) {
                    break;
                }
            }
            return proxyServerIps;
        }
    }

    /**
     * Wraps to 0 past the last server, and stays 0 while the list is empty.
     */
    public static synchronized void rotateStartIndex() {
        startIndex += 1;
        if (startIndex >= proxyServers.size()) {
            startIndex = 0;
        }
    }

    /**
     * Same wrap as rotateStartIndex; the next getActiveServer scan starts here.
     */
    public static synchronized void rotateCurrentIndex() {
        currentIndex += 1;
        if (currentIndex >= proxyServers.size()) {
            currentIndex = 0;
        }
    }

    /**
     * Merges the "server" array of the "proxy_server_config" object, skipping blank or known URLs
     * and reshuffling only if one was new; any error, such as an absent config, is ignored.
     */
    public static synchronized void loadServersFromConfig() {
        try {
            JSONObject config = AppConfig.getInstance().getConfigObject("proxy_server_config");
            if (config == null) return;

            JSONArray serverArray = config.optJSONArray("server");
            boolean added = false;
            for (int i = 0; serverArray != null && i < serverArray.length(); i++) {
                String server = serverArray.getString(i);
                if (!TextUtils.isEmpty(server) && addServer(server)) {
                    added = true;
                }
            }

            if (added) {
                shuffleServers();
            }
        } catch (Throwable ignored) { }
    }

    /**
     * Makes the first two shuffled entries pending and clears the rest, so one server gives one
     * pending entry. startIndex gets a random slot and currentIndex restarts at 0; bypassVpn flags
     * wait for the next getServerIps.
     */
    private static void shuffleServers() {
        if (proxyServers.isEmpty()) return;
        Collections.shuffle(proxyServers, random);

        int pendingIpSize = 2; // only use two ips.
        for (ProxyServer proxyServer : proxyServers) {
            if (pendingIpSize > 0) {
                pendingIpSize -= 1;
                proxyServer.pendingBypassVpn = true;
            } else {
                proxyServer.pendingBypassVpn = false;
            }
        }
        startIndex = random.nextInt(proxyServers.size());
        currentIndex = 0;
    }

    /**
     * Equality is by url alone, which List.contains relies on to keep duplicates out; the two
     * flags are set by shuffleServers and getServerIps.
     */
    final static class ProxyServer {
        String url;
        boolean bypassVpn = false;
        boolean pendingBypassVpn = false;

        ProxyServer(String url) {
            this.url = url;
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj instanceof ProxyServer) {
                ProxyServer server = (ProxyServer) obj;
                return TextUtils.equals(this.url, server.url);
            }
            return super.equals(obj);
        }

        @Override
        public final String toString() {
            return "{proxy: " + url + " bypassVpn: " + bypassVpn + "  pendingBypassVpn: " + pendingBypassVpn + "}";
        }
    }
}
