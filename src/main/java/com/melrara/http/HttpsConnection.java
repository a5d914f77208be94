/*
 * Opens an HTTPS connection whose socket factory comes from a TLS SSLContext initialised with the
 * shared CertTrustManager. Any failure is printed, and one before the connection opens leaves
 * getConnection returning null.
 */
package com.melrara.http;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class HttpsConnection extends HttpConnectionBase {
    
    public HttpsURLConnection connection = null;
    
    public SSLContext sslContext = null;

    /**
     * Instantiates a new https connection.
     * 
     * @param url
     *            the url
     *            
     */
    public HttpsConnection(String url) {

        CertTrustManager trustManager = null;

        try {
            // A null from getInstance, after a failed keystore load, still goes into the
            // TrustManager array below.
            trustManager = CertTrustManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] { trustManager }, null);
            // A url whose connection is not an HttpsURLConnection fails this cast and leaves
            // connection null.
            connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final HttpURLConnection getConnection() {
        
        return connection;
    }

}
