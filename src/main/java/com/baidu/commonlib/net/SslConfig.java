/*
 * Builds the TLS pieces for an HTTPS client from platform defaults: the default trust managers, a
 * TLS socket factory that uses them, and the default host name verifier. Each call creates new
 * objects, and a missing algorithm or a failed init becomes an IllegalStateException.
 */
package com.baidu.commonlib.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTPS settings of ApiClient's OkHttp client: the platform's trusted certificates and host
 * name check.
 */
public class SslConfig {

    public static TrustManager[] getTrustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's installed CA certificates.
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SSLSocketFactory getSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered, and null randomness
            // means the default source is used.
            context.init(null, getTrustManagers(), null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
