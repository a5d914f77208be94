// Stand-in server part: the packet endpoints of the config, feedback and collector servers (#4).
package standin;

final class PacketApi {
    private PacketApi() {
    }

    static void install(StandInServer server) {
    }
}
