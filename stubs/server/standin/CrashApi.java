// Stand-in server part: the crash and dump report endpoints (#5).
package standin;

final class CrashApi {
    private CrashApi() {
    }

    static void install(StandInServer server) {
    }
}
