/*
 * Trust manager that ApiClient installs for its TLS connections. Server chains are checked by the
 * platform's default X509 trust manager, found through TrustManagerFactory. When the client's
 * debug flag is on, it also logs client checks and first checks the dates of the first server
 * certificate.
 */
package co.mellevel.lib.server.http;

import co.mellevel.lib.utils.AppLog;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class ServerCertTrustManager implements X509TrustManager {
    final ApiClient apiClient;
    private final X509TrustManager defaultTrustManager;


    ServerCertTrustManager(ApiClient apiClient) throws NoSuchAlgorithmException, KeyStoreException {
        this.apiClient = apiClient;
        // 使用系统默认的证书校验
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null keystore makes the factory use the system's default trusted certificates.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        // This exception propagates into ApiClient.post's setup, which catches KeyStoreException
        // and returns null.
        if (found == null) {
            throw new KeyStoreException("No default X509TrustManager");
        }
        this.defaultTrustManager = found;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] certificates, String authType) {
        if (this.apiClient.debug) {
            AppLog.logWarn(ApiClient.TAG, "Client certificate checking:" + authType);
        }

    }

    @Override
    public final void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        if (this.apiClient.debug) {

            try {
                // A certificate outside its validity dates is rejected here before the default
                // check runs. Any other exception, including one from an empty array, becomes the
                // same CertificateException.
                certificates[0].checkValidity();
            } catch (Exception e) {
                throw new CertificateException("Server certificate not valid or trusted.");
            }

        }
        defaultTrustManager.checkServerTrusted(certificates, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}
