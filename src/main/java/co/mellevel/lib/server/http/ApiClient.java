/*
 * Sends JSON POST requests over HttpURLConnection and turns the HTTP status into a return value or
 * an exception. One shared instance builds a TLS socket factory on the first request and installs
 * it, with a hostname verifier, as the HttpsURLConnection defaults. postJson serialises the body
 * and calls post. post returns the text for 2xx, throws AuthException for 401 and 403 and
 * IOException for 408 and 5xx, and returns null otherwise.
 */
package co.mellevel.lib.server.http;

import android.util.Log;

import co.mellevel.lib.server.AuthException;
import co.mellevel.lib.utils.AppLog;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

public class ApiClient {
    static final String TAG = "co.mellevel.lib.b.a.b";
    private static ApiClient instance = null;
    private SSLSocketFactory socketFactory;
    /**
     * Read and connect timeout in milliseconds for the next request; each caller overwrites it
     * before posting, and every caller shares the single instance.
     */
    int timeoutMillis = 10000;
    /**
     * When set, the trust manager logs client checks and checks the dates of the first server
     * certificate.
     */
    boolean debug = false;

    private ApiClient() {

    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }

        return instance;
    }

    private String post(String url, Map<String, String> headers, byte[] data, String type) throws IOException {
        DataOutputStream dataOutputStream = null;
        try {
            // Built once per instance. Setting the defaults affects every HttpsURLConnection
            // opened afterwards, not only this client's.
            if (socketFactory == null) {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{new ServerCertTrustManager(this)}, new SecureRandom());
                socketFactory = context.getSocketFactory();
                HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
                HttpsURLConnection.setDefaultHostnameVerifier(new CheckingHostnameVerifier());
            }

            URL url1 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            conn.setReadTimeout(timeoutMillis);
            conn.setConnectTimeout(timeoutMillis);
            if (headers != null) {
                for (String key : headers.keySet()) {
                    conn.setRequestProperty(key, headers.get(key));
                }
            }

            // Without a body the request goes out with the connection's default method, GET; with
            // one it becomes a POST with the given content type.
            if (data != null) {
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", type);
                dataOutputStream = new DataOutputStream(conn.getOutputStream());
                dataOutputStream.write(data);
                dataOutputStream.flush();
            }

            int code = conn.getResponseCode();
            AppLog.logDebug(TAG, "Request response Code: " + code);
            // Auth errors log the error body when there is one, else the status message, before
            // throwing.
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                if (conn.getErrorStream() != null) {
                    AppLog.logError(TAG, "forbidden " + code + "/" + new String(readAllBytes(conn.getErrorStream()), "UTF-8"));
                } else {
                    AppLog.logError(TAG, "forbidden " + code + "/" + conn.getResponseMessage());
                }

                throw new AuthException("unauthorized");
            } else if (String.valueOf(code).startsWith("2")) {
                String body = readResponse(conn);
                if (body == null) {
                    throw new IOException("failed to read response body: " + code);
                }
                return body;
            } else if (code == HttpURLConnection.HTTP_CLIENT_TIMEOUT || String.valueOf(code).startsWith("5")) {
                if (conn.getErrorStream() != null) {
                    AppLog.logError(TAG, "connection error " + code + "/" + new String(readAllBytes(conn.getErrorStream()), "UTF-8"));
                } else {
                    AppLog.logError(TAG, "connection error " + code + "/" + conn.getResponseMessage());
                }
                throw new IOException("request timeout: " + code);
            } else {
                // Other codes, such as 400 or 404, are only logged, and post then returns null.
                if (conn.getErrorStream() != null) {
                    AppLog.logError(TAG, "connection error " + code + "/" + new String(readAllBytes(conn.getErrorStream()), "UTF-8"));
                } else {
                    AppLog.logError(TAG, "connection error " + code + "/" + conn.getResponseMessage());
                }
            }
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            // ignore
        } finally {
            if (dataOutputStream != null) {
                closeQuietly(dataOutputStream);
            }
        }

        // Reached for unhandled status codes and when building the TLS context threw one of the
        // caught exceptions; callers get null rather than an exception.
        return null;
    }

    /**
     * Wraps the stream in GZIPInputStream when the server reports gzip encoding and decodes the
     * bytes as UTF-8. Any failure returns null, which post turns into an IOException.
     */
    private static String readResponse(HttpURLConnection conn) {
        InputStream in = null;
        try {
            in = new BufferedInputStream(conn.getInputStream());
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }

            return new String(readAllBytes(in), "UTF-8");
        } catch (Throwable throwable) {
            // ignore
        } finally {
            if (in != null) {
                closeQuietly(in);
            }
        }
        return null;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


    /**
     * Reads to end of stream, adding one more than the old length plus 1024 each time the buffer
     * fills, then trims to the bytes read. Example: with full reads, a 1500-byte body grows the
     * buffer to 1024, then to 3072 (1024 read plus a new capacity of 2048), and is trimmed to 1500
     * when read returns -1. An empty stream gives an empty array.
     */
    private static byte[] readAllBytes(InputStream in) throws IOException {
        int nread = 0;
        int n;
        byte[] buf = new byte[0];

        while (nread < Integer.MAX_VALUE) {
            if (nread >= buf.length) {
                int newCapacity = Math.min(Integer.MAX_VALUE - nread, buf.length + 1024);
                if (buf.length < (nread + newCapacity)) {
                    buf = Arrays.copyOf(buf, nread + newCapacity);
                }

                n = newCapacity;
            } else {
                n = buf.length - nread;
            }

            n = in.read(buf, nread, n);

            if (n < 0) {
                if (buf.length != nread) { // trim, if needed
                    buf = Arrays.copyOf(buf, nread);
                }
                break;
            }

            nread += n;
        }

        return buf;
    }

    /**
     * A null body is sent as an empty object, and the body is logged verbosely only when
     * AppLog.level is at least 2.
     */
    public final String postJson(String url, Map<String, String> headers, JSONObject data) throws IOException {
        JSONObject json = data;
        if (json == null) {
            json = new JSONObject();
        }

        AppLog.logDebug(TAG, "POSTING to:" + url);
        if (AppLog.level >= 2) {
            Log.v(TAG, json.toString());
        }

        String response = post(url, headers, json.toString().getBytes("UTF-8"), "application/json; charset=utf-8");
        AppLog.logDebug(TAG, "RESPONSE:" + response);
        return response;
    }



    /**
     * Rejects a null host name and otherwise defers to the verifier that was the default when this
     * object was built.
     */
    static final class CheckingHostnameVerifier implements HostnameVerifier {
        // 平台默认的校验器，需在替换默认校验器之前获取
        private final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        private CheckingHostnameVerifier() {
        }

        @Override
        public final boolean verify(String s, SSLSession sSLSession) {
            return s != null && platformVerifier.verify(s, sSLSession);
        }
    }

}
