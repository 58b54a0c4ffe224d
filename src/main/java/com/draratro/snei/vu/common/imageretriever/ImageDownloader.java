/*
 * Downloads one image URL into the app's cache directory and returns the saved file's path, or
 * null on failure. download installs a process-wide Authenticator tied to the URL's host, then
 * picks the TLS or plain path by protocol. Both paths take the last URL path segment as the
 * filename and hand the response stream to ImageFileMgr.saveFileToInternal. For TLS, each
 * connection gets its own context whose trust manager asks the platform's default trust first and,
 * only if that rejects the chain, the private key store from SceKeyStore.
 */
package com.draratro.snei.vu.common.imageretriever;

import android.content.Context;
import android.util.Log;

import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.httphelper.SceKeyStore;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Downloads image file.<br>
 * 
 */
public class ImageDownloader {

    /**
     * Ninety seconds, applied separately to connecting and to each read.
     */
    private static final int HTTP_TIMEOUT = 90 * 1000;

    /**
     * May be null; the trust manager then skips the private key store, and saveFileToInternal
     * returns null for a null context, so the download yields null.
     */
    private Context mContext;

    /**
     * constructor.<br>
     * 
     * @param context Context:Used for reading the configuration and saving downloaded files.
     */
    public ImageDownloader(Context context) {
        mContext = context;
    }

    /**
     * Downloads images and saves it in the internal storage.<br>
     * 
     * @param url String:The URL of file you want to download.
     * @return String:The path of downloaded file in the internal storage. null in case of error.
     */
    public final String download(String url) {

        String path = null;

        try {
            // An unparsable URL throws MalformedURLException, which is caught below and leaves the
            // result null.
            URL imageUrl = new URL(url);

            // This replaces the process-wide default Authenticator, which gives these credentials
            // only to the image's host.
            Authenticator.setDefault(new ImgDLAuthenticator(mContext, imageUrl.getHost()));

            if (imageUrl.getProtocol().equals("https")) {
                path = doDownloadWithSSL(url);
            } else {
                path = doDownloadWithoutSSL(url);
            }

        } catch (MalformedURLException e) {
            printLog(e);
        } catch (KeyManagementException e) {
            printLog(e);
        } catch (NoSuchAlgorithmException e) {
            printLog(e);
        } catch (IOException e) {
            printLog(e);
        }

        // Null when any caught exception occurred or when the save itself returned null.
        return path;
    }

    private final String doDownloadWithSSL(String url) throws KeyManagementException, NoSuchAlgorithmException,
            IOException {
        URL imageUrl = new URL(url);
        HttpsURLConnection https = null;
        InputStream inputStream = null;
        String filename = null;
        String path = null;

        if (imageUrl != null) {
            filename = imageUrl.getPath();
            // Keeps only the text after the last slash; for "/img/a/photo.png" lastIndexOf gives
            // 6, plus one is 7, and substring yields "photo.png".
            int lastSeparatorIndex = filename.lastIndexOf("/") + 1;
            filename = filename.substring(lastSeparatorIndex);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers means no client certificate is offered; a null SecureRandom lets the
            // provider choose its default.
            sslContext.init(null, new TrustManager[] { createTrustManager() }, null);

            // Open HttpsURLConnection
            https = (HttpsURLConnection) imageUrl.openConnection();
            // Only this connection uses the custom factory, so the process-wide default factory
            // stays as it was.
            https.setSSLSocketFactory(sslContext.getSocketFactory());
            https.setConnectTimeout(HTTP_TIMEOUT);
            https.setReadTimeout(HTTP_TIMEOUT);
            https.setRequestMethod("GET");
            https.connect();

            // Get Image file from server
            inputStream = https.getInputStream();
            // The stream is read to its end inside saveFileToInternal before it is closed here.
            path = ImageFileMgr.saveFileToInternal(mContext, filename, inputStream);

            inputStream.close();
            https.disconnect();
        }
        return path;
    }

    /**
     * Downloads a file over plain HTTP.<br>
     * 
     * @param url String: The URL of file you want to download.
     */
    public final String doDownloadWithoutSSL(String url) throws IOException {

        // Same steps as doDownloadWithSSL without any TLS setup, including the same filename rule.
        URL imageUrl = new URL(url);
        String filename = null;
        InputStream inputStream = null;
        HttpURLConnection http = null;
        String path = null;

        if (imageUrl != null) {

            filename = imageUrl.getPath();
            int lastSeparatorIndex = filename.lastIndexOf("/") + 1;
            filename = filename.substring(lastSeparatorIndex);

            // Open HttpURLConnection
            http = (HttpURLConnection) imageUrl.openConnection();
            http.setConnectTimeout(HTTP_TIMEOUT);
            http.setReadTimeout(HTTP_TIMEOUT);
            http.setRequestMethod("GET");
            http.connect();

            // Get Image file from server
            inputStream = http.getInputStream();
            path = ImageFileMgr.saveFileToInternal(mContext, filename, inputStream);

            inputStream.close();
            http.disconnect();
        }
        return path;
    }

    /**
     * Initialization of SSLContext.<br>
     * Sets the default SSL socket factory of HttpsURLConnection.<br>
     * 
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     */
    public static SSLContext initSSLContext() throws NoSuchAlgorithmException, KeyManagementException {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        // Null arguments make the context use the default key managers, trust managers and random
        // source.
        sslContext.init(null, null, null);

        // Changes the factory for every later HttpsURLConnection in the process that does not set
        // its own; doDownloadWithSSL sets its own, so it is unaffected.
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

        return sslContext;
    }

    private X509TrustManager createTrustManager() throws NoSuchAlgorithmException, KeyManagementException {
        // Initializing the factory with a null key store gives the platform's default trust store.
        final X509TrustManager platformTrust = findTrustManager(null);
        KeyStore keyStore = null;
        if (mContext != null) {
            keyStore = SceKeyStore.getInstance(mContext).getKeyStore();
        }
        // Null when there is no context or no private store could be loaded; checkServerTrusted
        // then rethrows the platform's rejection.
        final X509TrustManager ownTrust = keyStore != null ? findTrustManager(keyStore) : null;

        return new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // Reports only the platform's issuers, not those in the private store.
                return platformTrust.getAcceptedIssuers();
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                platformTrust.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // If the platform rejects the chain and the private store also rejects it, the
                // private store's exception is the one thrown, not the platform's.
                try {
                    platformTrust.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    if (ownTrust == null) {
                        throw e;
                    }
                    ownTrust.checkServerTrusted(chain, authType);
                }
            }
        };
    }

    private static X509TrustManager findTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException,
            KeyManagementException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            tmf.init(keyStore);
        } catch (KeyStoreException e) {
            // Rewrapped so callers only handle the exception types this method declares.
            throw new KeyManagementException(e.getMessage());
        }
        // Returns the first X509 trust manager the factory offers.
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new KeyManagementException("No X509TrustManager available");
    }

    private void printLog(Exception e) {
        String errmsg;
        errmsg = getClass().getSimpleName() + " : Download Error : " + e.getClass().getSimpleName() + " has occurred";
        // With logging disabled the line names only the exception class, for example
        // "ImageDownloader : Download Error : IOException has occurred"; the message is appended
        // only when logging is enabled.
        if (SolsConfig.logEnabled()) {
            errmsg = errmsg + " " + e.getMessage();
        }
        Log.w("SOLS", errmsg);

    }

    /**
     * The credentials depend on the configured environment. "mgmt" selects one pair, and any other
     * value, including null, selects the other. Any other host than the image's gets none.
     */
    static class ImgDLAuthenticator extends Authenticator {

        private String mNpEnv = null;

        private final String mHost;

        public ImgDLAuthenticator(Context context, String host) {
            // Read once per authenticator; download builds a new one on each call, so a changed
            // setting takes effect on the next download.
            mNpEnv = SolsConfig.getNpEnv(context);
            mHost = host;
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            PasswordAuthentication authentication;
            // equalsIgnoreCase returns false for a null requesting host, so a host that is missing
            // or different gets no credentials.
            if (!mHost.equalsIgnoreCase(getRequestingHost())) {
                authentication = null;
            } else if (mNpEnv != null && mNpEnv.equals("mgmt")) {
                authentication = new PasswordAuthentication("mgmttest", "MGMT_PASSWORD_PLACEHOLDER".toCharArray());
            } else {
                authentication = new PasswordAuthentication("beta2", "BETA_PASSWORD_PLACEHOLDER".toCharArray());
            }
            return authentication;
        }
    }
}
