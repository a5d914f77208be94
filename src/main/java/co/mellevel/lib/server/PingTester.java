/*
 * Measures TCP connect latency to server ports by opening non-blocking sockets to every target at
 * once and polling them on one Selector for up to five seconds. probePings registers a channel per
 * PingTarget and lets checkConnected record when each connect completes. It then closes all
 * channels and calls computeLatencies, which writes each port's delay, calls removeDeadPorts and
 * sets each server's delay from its ports. Each target points at the Port object whose delay it
 * writes.
 */
package co.mellevel.lib.server;

import co.mellevel.lib.ACVpnService;
import co.mellevel.lib.model.Port;
import co.mellevel.lib.model.ServerNode;

import java.io.Closeable;
import java.net.InetSocketAddress;
import java.nio.channels.Channel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description: 服务器延迟检测器
 */
public final class PingTester {
    List<ServerNode> servers;
    List<PingTarget> targets = new ArrayList<>();

    private static void closeQuietly(Closeable opened) {
        if (opened != null) {
            try {
                opened.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private static void closeQuietly(Selector opened) {
        if (opened != null) {
            try {
                opened.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * A target whose open, connect or register throws is closed and left out of the map, so it is
     * never checked and its port gets -1. startTime is taken before connect so the measurement
     * covers the whole handshake.
     */
    private void registerChannels(Map<Channel, PingTarget> channels, Selector selector) {
        for (PingTarget target : targets) {
            InetSocketAddress socketAddress =
                    new InetSocketAddress(target.server.name, target.node.port);
            SocketChannel channel = null;
            try {
                channel = SocketChannel.open();
                channel.configureBlocking(false);
                target.startTime = System.currentTimeMillis();
                ACVpnService.protectSocket(this, channel.socket());
                channel.connect(socketAddress);
                channel.register(selector, SelectionKey.OP_READ);
                channels.put(channel, target);
            } catch (Throwable t) {
                closeQuietly(channel);
            }
        }
    }

    /**
     * Returns false only when checking threw, and the caller then cancels that channel's key.
     * Every other path that finishes marks the target done, but connectedTime is set only when a
     * connect actually completed.
     */
    private static boolean checkConnected(SocketChannel channel, PingTarget target) {
        if (target.connected) return true;

        try {
            if (!channel.isConnected()) {
                if (channel.isConnectionPending()) {
                    // A false finishConnect means the handshake is still in progress: the method
                    // returns true with the target still unmarked, so the next round checks it
                    // again.
                    if (channel.finishConnect()) {
                        target.connected = true;
                        target.connectedTime = System.currentTimeMillis();
                        return true;
                    }
                } else {
                    // 未在连接中：视为结束，但不记录连接时间
                    target.connected = true;
                }
            } else {
                target.connected = true;
                target.connectedTime = System.currentTimeMillis();
            }

            return true;
        } catch (Throwable t) {
            target.connected = true;
            closeQuietly(channel);
            return false;
        }
    }

    private void computeLatencies() {
        for (PingTarget target : targets) {
            // A zero connectedTime marks targets that ended without completing a connect, so they
            // get -1 like targets that never finished.
            if (!target.connected || target.connectedTime == 0) {
                target.node.delay = -1;
            } else {
                // Start 1000 and connected 1180 give a delay of 180 ms; a connect within the same
                // millisecond counts as 1 ms, since removeDeadPorts drops 0.
                target.node.delay = (int) Math.max(1, target.connectedTime - target.startTime);
            }
        }

        for (ServerNode server : servers) {
            server.removeDeadPorts();
            List<Port> nodes = server.getPorts();
            // A server with no ports left after removeDeadPorts gets -1.
            if (nodes == null || nodes.isEmpty()) {
                server.delay = -1;
            } else {
                // The server's delay is taken from whichever port sorts first.
                Collections.sort(nodes);
                server.delay = (int) nodes.get(0).delay;
            }
        }
    }

    private boolean allConnected() {
        for (PingTarget target : targets) {
            if (!target.connected) return false;
        }
        return true;
    }

    final void probePings() {
        Map<Channel, PingTarget> channels = new HashMap<>();
        Selector selector = null;
        try {
            selector = Selector.open();
            registerChannels(channels, selector);
            // Each select waits at most 150 ms, so the deadline and every channel are rechecked at
            // least that often. Selected keys are cleared because progress is read from the
            // channels themselves, not from the keys.
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
                selector.select(150);
                Set<SelectionKey> keys = selector.selectedKeys();
                keys.clear();
                for (Map.Entry<Channel, PingTarget> entry : channels.entrySet()) {
                    if ((entry.getKey() instanceof SocketChannel)
                            && !checkConnected((SocketChannel) entry.getKey(), entry.getValue())) {
                        ((SocketChannel) entry.getKey()).keyFor(selector).cancel();
                    }
                }
                if (allConnected()) break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Closing the selector and every channel in finally releases all sockets even when
            // select throws. Latencies are then computed from whatever was recorded.
            if (selector != null) {
                closeQuietly(selector);
            }
            for (Map.Entry<Channel, PingTarget> entry : channels.entrySet()) {
                closeQuietly(entry.getKey());
            }
        }
        computeLatencies();
    }


    /**
     * Pairs a server with one of its ports and holds that probe's timestamps; connected means the
     * probe has ended, not that it succeeded.
     */
    final class PingTarget {
        ServerNode server;
        Port node;
        long startTime;
        boolean connected = false;
        long connectedTime = 0;

        PingTarget(ServerNode server, Port node) {
            this.server = server;
            this.node = node;
        }
    }

}
