/*
 * Builds one exchange from an HttpRequest on the connection that getConnection returns. The body
 * comes from the given bytes or the params; then the method, timeouts and headers are set and the
 * body is written. A 2xx status is required, and the whole answer is read and decoded with the
 * charset named in Content-Type. Each send asks getConnection once and disconnects that connection
 * at the end, whatever the outcome.
 */
package com.melrara.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a request over the connection that the subclass opened and returns the answer's text.
 */
public abstract class HttpConnectionBase {

    public abstract HttpURLConnection getConnection();

    /**
     * GET, or POST when the request has a body or params (params go form-encoded) or names the
     * method. An answer other than 2xx, or no connection, throws.
     */
    public String send(HttpRequest request) throws IOException {
        HttpURLConnection connection = getConnection();
        if (connection == null) {
            throw new IOException("no connection to " + request.url);
        }
        byte[] body = request.body;
        // Given body bytes win and the params are then ignored; {q="a b", n="1"} becomes
        // q=a+b&n=1, in the map's iteration order.
        if (body == null && request.params != null && !request.params.isEmpty()) {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : request.params.entrySet()) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            body = form.toString().getBytes("UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        connection.setRequestMethod(request.method != null ? request.method : body != null ? "POST" : "GET");
        // In milliseconds; zero or less keeps the connection's own timeouts.
        if (request.timeout > 0) {
            connection.setConnectTimeout(request.timeout);
            connection.setReadTimeout(request.timeout);
        }
        // Set after the form Content-Type, and extraHeaders after headers; setRequestProperty
        // replaces by name, so the later one wins on a clash.
        setHeaders(connection, request.headers);
        setHeaders(connection, request.extraHeaders);
        try {
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204 gives 2 and passes, while 304 or 404
            // throw before any body is read.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + request.url);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, n);
                }
            }
            return answer.toString(charset(connection.getContentType()));
        } finally {
            // Runs on success and on every exception, including the non-2xx throw.
            connection.disconnect();
        }
    }

    private static void setHeaders(HttpURLConnection connection, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                connection.setRequestProperty(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * For text/html; charset="GBK" the second part trims to charset="GBK", substring(8) keeps
     * "GBK" and the quotes are then dropped; with no charset part the answer is read as UTF-8.
     */
    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring(8).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }
}
