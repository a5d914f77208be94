// Stand-in server part: the VPN API (mms/ endpoints) and the VPN servers' ping ports (#3).
package standin;

final class VpnApi {
    private VpnApi() {
    }

    static void install(StandInServer server) {
    }
}
