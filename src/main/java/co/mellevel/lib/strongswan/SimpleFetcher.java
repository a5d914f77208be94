package co.mellevel.lib.strongswan;

/**
 * Gate for the engine's certificate status fetches (CRL/OCSP): open while a connection is being
 * set up or up, closed on disconnect.
 */
public final class SimpleFetcher {
    private static volatile boolean enabled;

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }
}
