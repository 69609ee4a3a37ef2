/*
 * Builds the TLS socket factory and the X509TrustManager that goes with it, returned together in
 * SslParams. The trust manager trusts only the given X.509 certificates, or the platform default
 * store when none are given. A BKS key store, if given, adds client key managers. Any checked
 * security or I/O failure comes out as an IllegalStateException.
 */
package com.calvevik.date.http.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds the SSL socket factory of the HTTP clients: trust the given certificates, or the system's
 * when none are given; optionally a client key from a BKS file.
 */
public final class SslUtils {

    private SslUtils() {
    }

    public static final class SslParams {
        public SSLSocketFactory sslSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SslParams createSslParams(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            X509TrustManager trustManager = trustManager(certificates);
            KeyManager[] keyManagers = keyManagers(bksFile, password);
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered. A null SecureRandom leaves
            // the choice to the provider default.
            context.init(keyManagers, new TrustManager[]{trustManager}, null);
            SslParams params = new SslParams();
            params.sslSocketFactory = context.getSocketFactory();
            params.trustManager = trustManager;
            return params;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("SSL setup failed", e);
        }
    }

    public static SslParams createSslParams(InputStream... certificates) {
        return createSslParams(certificates, null, null);
    }

    private static X509TrustManager trustManager(InputStream[] certificates) throws GeneralSecurityException, IOException {
        KeyStore keyStore = null;
        // With null or no certificates, keyStore stays null, and tmf.init(null) then uses the
        // system's default trusted certificates. Given certificates replace that default rather
        // than adding to it.
        if (certificates != null && certificates.length > 0) {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null makes a new empty store to receive the entries.
            keyStore.load(null);
            int index = 0;
            for (InputStream in : certificates) {
                Certificate cert = factory.generateCertificate(in);
                // Entries are named cert0, cert1 and so on, in the order of the array.
                keyStore.setCertificateEntry("cert" + index++, cert);
                // Each given stream is closed after its certificate is read, so callers must not
                // reuse it.
                in.close();
            }
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        // The first X509TrustManager the factory returns is used.
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new GeneralSecurityException("no X509TrustManager");
    }

    private static KeyManager[] keyManagers(InputStream bksFile, String password) throws GeneralSecurityException, IOException {
        // Both the file and the password are needed. If either is missing, no client key is set.
        if (bksFile == null || password == null) {
            return null;
        }
        KeyStore clientKeyStore = KeyStore.getInstance("BKS");
        // The same password opens the store and unlocks the keys in it.
        clientKeyStore.load(bksFile, password.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(clientKeyStore, password.toCharArray());
        return kmf.getKeyManagers();
    }
}
