/*
 * Posts the bytes and blocks until the reply is read or the timeouts expire, so it must run off
 * the main thread.
 */
package com.elbebex.core;

import com.bluefay.log.ExceptionReporter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts a packet and gives the reply's bytes, or null on any failure or a status other than 200. */
public final class HttpClient {
    private HttpClient() {
    }

    public static byte[] post(String url, byte[] data) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The connect and read limits are 30 seconds each, so a stalled server can hold a call
            // for about a minute.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Closing the stream finishes the request body before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            // Any status other than 200, including 204, returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                // Reads in 4 KB chunks until the end of the stream; an empty body gives an empty
                // array, not null.
                while ((n = in.read(buf)) != -1) {
                    reply.write(buf, 0, n);
                }
            }
            return reply.toByteArray();
        } catch (Exception e) {
            ExceptionReporter.report(e);
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
