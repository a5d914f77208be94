// Stand-in server part: the search suggestion services (#8).
package standin;

final class SuggestApi {
    private SuggestApi() {
    }

    static void install(StandInServer server) {
    }
}
