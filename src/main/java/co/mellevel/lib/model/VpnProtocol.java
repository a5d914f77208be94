/*
 * VPN protocols, each with an integer code; ServerNode defaults to IPSEC.
 */
package co.mellevel.lib.model;

public enum VpnProtocol {
    /**
     * OpenVpn protocol
     */
    OPENVPN(0),
    /**
     * Ipsec protocol
     */
    IPSEC(1);

    public final int code;

    VpnProtocol(int code) {
        this.code = code;
    }
}
