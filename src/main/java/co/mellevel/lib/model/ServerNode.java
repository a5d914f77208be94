/*
 * One selectable VPN server: its location, load, measured delay, protocol and the ports reached on
 * it. Natural ordering ranks nodes by a score built from delay and load, best first. matches and
 * isSameServer compare location by flag and area. removeDeadPorts prunes the port list once port
 * delays are known.
 */
package co.mellevel.lib.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServerNode implements Serializable, Comparable {

    public String flag;
    public String name = "";
    public int load = 0;
    public String area = "";

    private List<Port> ports = new ArrayList<>();
    public int delay = -1;
    public VpnProtocol protocol = VpnProtocol.IPSEC;


    public ServerNode(String flag) {
        this.flag = flag;
    }

    /**
     * Returns 0 when delay is unmeasured or zero; otherwise 3000 minus a weighted delay, floored
     * at 1. Load is capped at 500, so loadRatio falls from 1 at load 0 to 0 at load 500. Example:
     * load 100 and delay 200 give ratio 0.8, factor 200 × 2.28 = 456, score 2544.
     */
    private int calculateScore() {
        if (delay <= 0) {
            return 0;
        }
        float loadRatio = (500 - Math.min(500, load)) / (float) 500;
        int delayFactor = (int) (delay * (1 + 2 * loadRatio * loadRatio));

        if (delayFactor < 3000) {
            return 3000 - delayFactor;
        } else {
            return 1;
        }

    }

    public int getSignalLevel() {
        if (delay < 0) {
            return 0;
        }

        int signalLevel;
        // Example: delay 600 falls in the second band and gives level 3, and delay 0 gives 4.
        if (delay <= 450) {
            signalLevel = 4;
        } else if (delay <= 750) {
            signalLevel = 3;
        } else if (delay <= 1500) {
            signalLevel = 2;
        } else {
            signalLevel = 1;
        }
        return signalLevel;
    }

    /**
     * Higher score sorts first, so unmeasured nodes (score 0) end up last, just after very slow
     * ones (score 1).
     */
    public int compareScore(@NonNull ServerNode other) {
        int score1 = calculateScore();
        int score2 = other.calculateScore();
        if (score1 > score2) {
            return -1;
        } else if (score1 == score2) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return compareScore((ServerNode) o);
    }

    public void addPort(Port port) {
        ports.add(port);
    }

    /**
     * A null area, or one with an empty flag, matches every node. With an empty area, only nodes
     * without an area match the flag; otherwise flag and area must both match, ignoring case.
     */
    public boolean matches(ServerArea serverArea) {
        if (serverArea == null || TextUtils.isEmpty(serverArea.flag)) {
            return true;
        }

        if (TextUtils.isEmpty(serverArea.area)) {
            return serverArea.flag.equalsIgnoreCase(flag) && TextUtils.isEmpty(area);
        }

        return serverArea.flag.equalsIgnoreCase(flag) && serverArea.area.equalsIgnoreCase(area);
    }

    /**
     * Returns the live list, so changes made by callers alter this node's ports.
     */
    public List<Port> getPorts() {
        return ports;
    }

    @Override
    public String toString() {
        return name + "(" + flag + ")"
                + ", load:" + load
                + ", delay:" + delay
                + ", area: " + area;
    }

    /**
     * Flag comparison is case-sensitive here. The empty-area check lets a null area equal an empty
     * one, which TextUtils.equals alone would not.
     */
    public boolean isSameServer(ServerNode server) {
        return server != null && TextUtils.equals(flag, server.flag)
                && (TextUtils.isEmpty(area) && TextUtils.isEmpty(server.area) || TextUtils.equals(area, server.area));
    }

    /**
     * Drops every port whose delay is zero or negative, including ports never measured.
     */
    public void removeDeadPorts() {
        if (ports == null || ports.size() == 0) {
            return;
        }

        Iterator<Port> iterator = ports.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().delay <= 0) {
                iterator.remove();
            }
        }
    }
}
