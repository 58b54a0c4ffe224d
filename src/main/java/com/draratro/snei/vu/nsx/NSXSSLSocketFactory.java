/*
 * Builds the Apache HttpClient socket factory for https. In debug mode it accepts every
 * certificate and host name. Otherwise it uses SceKeyStore's key store as the trust store, or an
 * empty one when that key store is missing. Any security or I/O failure becomes an
 * IllegalStateException, so callers never receive a null factory.
 */
package com.draratro.snei.vu.nsx;

import android.content.Context;

import com.draratro.snei.np.nativeclient.net.CustomSSLSocketFactory;
import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.httphelper.SceKeyStore;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The socket factory of the https scheme of NSXHttpHelper.
 */
public class NSXSSLSocketFactory {

    /**
     * @param ignoreSsl true trusts every certificate and host name (debug settings only);
     *            false trusts the certificates of the application's key store (SceKeyStore).
     * @return the factory. When the key store cannot be had, one that trusts no certificate, so
     *         every https request fails rather than falling back to another trust.
     * @throws IllegalStateException when TLS is not available at all.
     */
    public static SocketFactory create(Context context, boolean ignoreSsl) {
        try {
            if (ignoreSsl) {
                // A null key-manager array means no client certificate is presented; only the
                // trust manager and host name check are replaced.
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[] { new TrustAllManager() }, null);
                CustomSSLSocketFactory factory = new CustomSSLSocketFactory(sslContext);
                // Host name checking is set on the factory separately, because the trust manager
                // alone does not cover it.
                factory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
                return factory;
            }
            // A null from SceKeyStore is the only case that leads to the empty fallback;
            // exceptions from it go straight to the catch below.
            KeyStore keyStore = SceKeyStore.getInstance(context).getKeyStore();
            if (keyStore == null) {
                // SceKeyStore has logged why; an empty trust store refuses every server.
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null, null) initializes an empty store, which KeyStore requires before use;
                // without it SSLSocketFactory would fail with a KeyStoreException.
                keyStore.load(null, null);
            }
            // The key store is used as the trust store for server certificates.
            return new SSLSocketFactory(keyStore);
        } catch (GeneralSecurityException | IOException e) {
            // The exception text is logged before rethrowing, since callers receive only the
            // wrapped cause.
            SolsLog.e("Cannot create SSLSocketFactory : " + e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every check method returns without throwing, so every chain is accepted; it is used only on
     * the ignoreSsl path.
     */
    private static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // An empty array, not null, because the interface contract expects a non-null array of
            // accepted issuers.
            return new X509Certificate[0];
        }
    }
}
