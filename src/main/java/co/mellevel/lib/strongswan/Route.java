package co.mellevel.lib.strongswan;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * An address with a prefix length (IPv4 or IPv6), as the tunnel engine hands them over: a tunnel
 * address, or a route prefix.
 */
public final class Route {
    private final InetAddress address;
    public final int prefixLength;

    public Route(String address, int prefixLength) throws UnknownHostException {
        this(InetAddress.getByName(address), prefixLength);
    }

    private Route(InetAddress address, int prefixLength) {
        if (prefixLength < 0 || prefixLength > address.getAddress().length * 8) {
            throw new IllegalArgumentException("prefix length " + prefixLength);
        }
        this.address = address;
        this.prefixLength = prefixLength;
    }

    public InetAddress getAddress() {
        return address;
    }

    private int bits() {
        return address.getAddress().length * 8;
    }

    private BigInteger network(int prefix) {
        return new BigInteger(1, address.getAddress()).shiftRight(bits() - prefix);
    }

    /** True when other lies inside this prefix (same family). */
    boolean contains(Route other) {
        return bits() == other.bits() && prefixLength <= other.prefixLength
                && network(prefixLength).equals(other.network(prefixLength));
    }

    /** Adds to out the parts of this prefix that lie outside removed, as prefixes. */
    void subtract(Route removed, List<Route> out) {
        if (removed.contains(this)) {
            return;
        }
        if (!contains(removed)) {
            out.add(this);
            return;
        }
        // removed lies in one of the two halves: split and go on in both
        BigInteger low = network(prefixLength).shiftLeft(bits() - prefixLength);
        BigInteger high = low.setBit(bits() - prefixLength - 1);
        half(low).subtract(removed, out);
        half(high).subtract(removed, out);
    }

    private Route half(BigInteger value) {
        byte[] raw = value.toByteArray();
        byte[] bytes = new byte[bits() / 8];
        int n = Math.min(raw.length, bytes.length);
        System.arraycopy(raw, raw.length - n, bytes, bytes.length - n, n);
        try {
            return new Route(InetAddress.getByAddress(bytes), prefixLength + 1);
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return address.getHostAddress() + "/" + prefixLength;
    }
}
