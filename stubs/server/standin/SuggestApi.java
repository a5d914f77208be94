// Stand-in server part: the search suggestion services. Google's
// /complete/search?client=android&q=PREFIX and Baidu's /su?action=opensearch&ie=utf8&wd=PREFIX
// answer ["PREFIX",["word",...]]: the words of suggest_words.txt that start with the typed prefix
// (case-insensitive, at most 10). A request without its query parameter is refused (400).
package standin;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

/**
 * Draws suggestions from a fixed local word file, re-read on each request, not from search data as
 * the public services do; a prefix that is blank after trimming gives an empty list.
 */
final class SuggestApi {
    private SuggestApi() {
    }

    static void install(StandInServer server) {
        server.handle("www.google.com", "/complete/search", request -> suggest(request, "q"));
        server.handle("suggestion.baidu.com", "/su", request -> suggest(request, "wd"));
    }

    private static StandInServer.Response suggest(StandInServer.Request request, String name) throws IOException {
        String prefix = param(request.query, name);
        if (prefix == null) {
            return StandInServer.Response.text(400, "text/plain", "");
        }
        List<String> words = Files.readAllLines(Paths.get("stubs/server/standin/suggest_words.txt"), StandardCharsets.UTF_8);
        String lower = prefix.trim().toLowerCase(Locale.ROOT);
        StringBuilder json = new StringBuilder("[").append(quote(prefix)).append(",[");
        int n = 0;
        for (String word : words) {
            if (!lower.isEmpty() && word.toLowerCase(Locale.ROOT).startsWith(lower) && n < 10) {
                json.append(n++ == 0 ? "" : ",").append(quote(word));
            }
        }
        json.append("]]");
        return StandInServer.Response.text(200, "application/json; charset=utf-8", json.toString());
    }

    private static String param(String query, String name) throws UnsupportedEncodingException {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
