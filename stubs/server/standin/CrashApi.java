// Stand-in server part: the crash and dump report endpoints. /dc/fa.do takes a URL-encoded
// report form, /dc/cfa.do a multipart dump upload; both on reports.example (CrashConfig) and
// bug.crashhost.example (the app's CrashReportConfig). A request without its report (msg) or its
// file part is refused (400, empty body); else the answer names what arrived.
package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CrashApi {
    private CrashApi() {
    }

    static void install(StandInServer server) {
        for (String host : new String[] {"reports.example", "bug.crashhost.example"}) {
            server.handle(host, "/dc/fa.do", CrashApi::report);
            server.handle(host, "/dc/cfa.do", CrashApi::dump);
        }
    }

    /** The fields of a URL-encoded form body. */
    public static Map<String, String> form(StandInServer.Request request) throws UnsupportedEncodingException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : request.bodyText().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    /** The parts of a multipart/form-data body by field name, as sent (a file part under its field name). */
    public static Map<String, byte[]> parts(StandInServer.Request request) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = request.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String delimiter = "--" + type.substring(b + 9);
        String body = new String(request.body, StandardCharsets.ISO_8859_1); // one char per byte
        int start = body.indexOf(delimiter);
        while (start >= 0) {
            int from = start + delimiter.length() + 2;
            int next = body.indexOf("\r\n" + delimiter, from);
            int headersEnd = body.indexOf("\r\n\r\n", from);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = body.substring(from, headersEnd);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                parts.put(name, Arrays.copyOfRange(request.body, headersEnd + 4, next));
            }
            start = next + 2;
        }
        return parts;
    }

    private static StandInServer.Response report(StandInServer.Request request) throws UnsupportedEncodingException {
        Map<String, String> fields = form(request);
        String msg = fields.get("msg");
        if (msg == null || msg.isEmpty()) {
            return new StandInServer.Response(400, "text/plain", new byte[0]);
        }
        return StandInServer.Response.text(200, "application/json",
                "{\"retCd\":\"0\",\"pid\":\"" + fields.get("pid") + "\",\"msgLen\":" + msg.length() + "}");
    }

    private static StandInServer.Response dump(StandInServer.Request request) {
        byte[] file = parts(request).get("file");
        if (file == null) {
            return new StandInServer.Response(400, "text/plain", new byte[0]);
        }
        return StandInServer.Response.text(200, "application/json", "{\"retCd\":\"0\",\"size\":" + file.length + "}");
    }
}
