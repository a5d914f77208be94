/*
 * Wraps a plain HttpURLConnection opened from the given url; if the url cannot be parsed or
 * opened, the error is printed and getConnection returns null.
 */
package com.melrara.http;

import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpConnection extends HttpConnectionBase {

    public HttpURLConnection connection = null;

    /**
     * Instantiates a new http connection.
     *
     * @param url
     *            the url
     */
    public HttpConnection(String url) {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final HttpURLConnection getConnection() {
        return connection;
    }

}
