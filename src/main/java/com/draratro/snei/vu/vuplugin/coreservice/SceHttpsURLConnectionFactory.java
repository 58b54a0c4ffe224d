/*
 * Builds TLS socket factories whose trust comes from the application's bundled key store, obtained
 * from the SceKeyStore singleton. createConnection builds a javax factory from a
 * TrustManagerFactory initialized on that store and attaches it to an HttpsURLConnection.
 * createSSLSocketFactory passes the same store to the Apache SSLSocketFactory as its trust store,
 * for HttpHelper's https scheme. Both return null instead of throwing when the store is missing or
 * setup fails, so callers must check for null.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.content.Context;

import com.draratro.snei.vu.vuplugin.Logger;

import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Provides SSLSocketFactory for HttpsURLConnection
 */
public class SceHttpsURLConnectionFactory {
    /**
     * This protocol name is passed to SSLContext.getInstance.
     */
    private static final String SSL_PROTOCOL = "TLS";

    /**
     * Creates supported HttpsURLConnection.
     * @param url URL of the connection target
     * @param context This application's context
     * @return HttpsURLConnection instance. If SSL socket factory could not be
     *         created, returns null.
     * @throws IOException
     */
    public static HttpsURLConnection createConnection(URL url, Context context)
            throws IOException {
        HttpsURLConnection conn;
        // The store is loaded once per process and is null if loading failed, which makes the
        // factory and the returned connection null.
        KeyStore keyStore = SceKeyStore.getInstance(context).getKeyStore();
        SSLSocketFactory factory = getSSLSocketFactory(keyStore);
        if (factory == null) {
            conn = null;
        } else {
            // The URL must use https. openConnection returns an HttpsURLConnection only for that
            // scheme; for any other scheme the cast throws ClassCastException.
            conn = (HttpsURLConnection) url.openConnection();
            if (conn == null) {
                conn = null;
            } else {
                conn.setSSLSocketFactory(factory);
            }
        }
        return conn;
    }

    /**
     * Create supported SSLSocketFactory.
     * 
     * @param context This application's context
     * @return supported SSLSocketFactory.
     *         If SSL socket factory could not be created, returns null.
     */
    public static org.apache.http.conn.ssl.SSLSocketFactory createSSLSocketFactory(Context context) {
        org.apache.http.conn.ssl.SSLSocketFactory factory = null;
        KeyStore keyStore = SceKeyStore.getInstance(context).getKeyStore();
        if (keyStore == null) {
            factory = null;
        } else {
            try {
                // The key store is used as the trust store, so server certificates are checked
                // against its entries.
                factory = new org.apache.http.conn.ssl.SSLSocketFactory(keyStore);
            } catch (KeyManagementException e) {
                // Each failure is logged and leaves the factory null. HttpHelper then registers no
                // https scheme.
                Logger.e("Cannot create SSLSocketFactory : " + e.toString());
            } catch (UnrecoverableKeyException e) {
                Logger.e("Cannot create SSLSocketFactory : " + e.toString());
            } catch (NoSuchAlgorithmException e) {
                Logger.e("Cannot create SSLSocketFactory : " + e.toString());
            } catch (KeyStoreException e) {
                Logger.e("Cannot create SSLSocketFactory : " + e.toString());
            }
        }
        return factory;
    }

    /*
      * Gets SSLSocketFactory
     * 
     * @param keyStore Key store
     * @return SSLSocketFactory instance. If failed, returns null.
     */
    private static SSLSocketFactory getSSLSocketFactory(KeyStore keyStore) {
        SSLSocketFactory factory = null;

        if (keyStore != null) {
            TrustManagerFactory factTmf;
            try {
                // The trust managers built from this store decide which server certificates are
                // accepted.
                factTmf = TrustManagerFactory.getInstance(TrustManagerFactory
                        .getDefaultAlgorithm());
                factTmf.init(keyStore);
            } catch (NoSuchAlgorithmException e) {
                Logger.e("Cannot get TrustManagerFactory : " + e.getMessage());
                // On failure the method returns early with null and never builds an SSLContext.
                return factory;
            } catch (KeyStoreException e) {
                Logger.e("Cannot init TrustManagerFactory : " + e.getMessage());
                return factory;
            }

            try {
                SSLContext sslc = SSLContext.getInstance(SSL_PROTOCOL);
                // No key managers are given, so no client certificate is offered. The null
                // SecureRandom selects the default randomness source.
                sslc.init(null, factTmf.getTrustManagers(), null);
                factory = sslc.getSocketFactory();
            } catch (NoSuchAlgorithmException e) {
                Logger.e("Cannot get SSLContext : " + e.getMessage());
            } catch (KeyManagementException e) {
                Logger.e("Cannot init SSLContext : " + e.getMessage());
            }
        }

        return factory;
    }
}
