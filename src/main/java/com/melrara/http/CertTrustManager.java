/*
 * An X509TrustManager that forwards each check to a delegate chosen once in the constructor,
 * shared as a lazily built singleton. The constructor loads a JKS keystore from the file
 * "trustedCerts" with a fixed password and builds trust managers from it. It uses the platform
 * default trust store only when no JKS KeyStore can be created. The first X509TrustManager the
 * factory returns becomes the delegate.
 */
package com.melrara.http;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CertTrustManager implements X509TrustManager {

    /**
     * Volatile so that the double-checked null test in getInstance sees a fully built instance
     * from other threads.
     */
    public static volatile CertTrustManager instance;

    public X509TrustManager delegate;

    public static com.melrara.http.CertTrustManager getInstance() {

        if (instance == null) {

            synchronized (com.melrara.http.CertTrustManager.class) {

                if (instance == null) {

                    try {

                        instance = new com.melrara.http.CertTrustManager();

                    } catch (Exception e) {

                        e.printStackTrace();

                        // Any construction failure, such as a missing keystore file, makes
                        // getInstance return null, and the next call tries again.
                        instance = null;

                    }

                }

            }

        }

        return instance;
    }


    /**
     * Instantiates a new cert trust manager.
     * 
     * @throws Exception
     *             the exception
     */
    public CertTrustManager() throws Exception {

        FileInputStream in = null;
        KeyStore ks = null;

        try {

            ks = KeyStore.getInstance("JKS");

        } catch (Exception e) {

            e.printStackTrace();
        }

        TrustManager[] trustManagers;

        if (ks != null) {
            
            try {
                
                in = new FileInputStream("trustedCerts");
                // Errors from opening or loading the file are not caught here; the finally block
                // closes the stream and the exception propagates to getInstance.
                ks.load(in, "passphrase".toCharArray());
                // Got this far, so lets trust the file we have.
                TrustManagerFactory trustmanagerfactory = TrustManagerFactory
                        .getInstance("SunX509", "SunJSSE");
                
                trustmanagerfactory.init(ks);
                trustManagers = trustmanagerfactory.getTrustManagers();
                
            } finally {
                
                if (in != null) {
                    
                    in.close();
                }
            }
        } else {
            
         // Use the default trust manager.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            trustManagers = tmf.getTrustManagers();
        }


        // Takes the first X509TrustManager in factory order; with none, the constructor throws.
        for (int i = 0; i < trustManagers.length; i++) {
            
            if (trustManagers[i] instanceof X509TrustManager) {
                
                this.delegate = (X509TrustManager) trustManagers[i];
                return;
            }
        }
        throw new Exception("Couldn't initialize");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        
        delegate.checkClientTrusted(chain, authType);
    }
    
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        
        return delegate.getAcceptedIssuers();
    }

}
