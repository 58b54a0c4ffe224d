/*
 * Loads the BKS key store bundled as an app asset once per process and keeps it together with a
 * Base64 text copy. getInstance builds the singleton lazily under a lock. The constructor loads
 * the store from the asset, then serializes it through a Base64 stream. Each value is null when
 * its step fails, and a failed load leaves both null for the rest of the process, because the
 * singleton is never rebuilt.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.draratro.snei.vu.vuplugin.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class SceKeyStore {

    private static final String KEYSTORE_FILE = "certs.bks";
    private static final String KEYSTORE_TYPE = "BKS";

    private KeyStore mKeyStore;
    /**
     * Null when the store is null or when encoding fails.
     */
    private String mBase64KeyStore = null;

    /**
     * Set on the first getInstance call and never cleared.
     */
    private static SceKeyStore mSceKeyStoreRetriever;

    private SceKeyStore(Context context) {
        // The context is needed to reach the asset manager, so a null context is rejected before
        // any loading starts.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        mKeyStore = prepareKeyStore(context);
        mBase64KeyStore = encBase64KeyStore(mKeyStore);
    }

    /**
     * The lock ensures that concurrent first calls create a single instance. Only the first
     * caller's context is used; later context arguments are ignored.
     */
    public static synchronized SceKeyStore getInstance(Context context) {
        if (mSceKeyStoreRetriever == null) {
            mSceKeyStoreRetriever = new SceKeyStore(context);
        }
        return mSceKeyStoreRetriever;
    }

    /**
     * Create and initialize a KeyStore
     *
     * @param context This application's context
     * @return prepared KeyStore, or null if fail
     */
    private KeyStore prepareKeyStore(Context context) {
        KeyStore keyStore;
        try {
            // BKS is the Bouncy Castle key store format, which the asset file must use.
            keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
        } catch (KeyStoreException e) {
            Logger.e("Cannot get KeyStore : " + e.getMessage());
            return null;
        }
        AssetManager am = context.getAssets();
        BufferedInputStream in;
        try {
            in = new BufferedInputStream(am.open(KEYSTORE_FILE));
        } catch (IOException e) {
            Logger.e("Cannot open KeyStore file : " + e.getMessage());
            return null;
        }

        try {
            // A null password loads the store without an integrity check.
            keyStore.load(in, null);
        } catch (NoSuchAlgorithmException e) {
            Logger.e("Cannot load KeyStore : " + e.getMessage());
            keyStore = null;
        } catch (CertificateException e) {
            Logger.e("Cannot load KeyStore : " + e.getMessage());
            keyStore = null;
        } catch (IOException e) {
            Logger.e("Cannot load KeyStore : " + e.getMessage());
            keyStore = null;
        } finally {
            // The input stream is closed on both success and failure.
            try {
                in.close();
            } catch (IOException e) {
                Logger.e("InputStream close error");
            }
        }

        return keyStore;
    }

    /**
     * Encode KeyStore to Base64 format
     *
     * @param keystore KeyStore to encode
     * @return Base64 encoded String, or null if fail
     */
    private String encBase64KeyStore(KeyStore keystore) {
        String ret = null;

        // A null store yields null without touching any stream.
        if (keystore != null) {
            ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
            Base64OutputStream base64Output = new Base64OutputStream(
                    byteArrayOutput, Base64.DEFAULT);

            try {
                keystore.store(base64Output, null);
                // Closing emits the final encoded block before reading the bytes.
                base64Output.close();
                // US-ASCII decoding is enough because Base64 output is pure ASCII. The DEFAULT
                // flag also wraps the text into lines.
                ret = new String(byteArrayOutput.toByteArray(), "US-ASCII");
            } catch (KeyStoreException e) {
                Logger.e("Cannot encode KeyStore : " + e.getMessage());
            } catch (IOException e) {
                Logger.e("Cannot encode KeyStore : " + e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                Logger.e("Cannot encode KeyStore : " + e.getMessage());
            } catch (CertificateException e) {
                Logger.e("Cannot encode KeyStore : " + e.getMessage());
            } finally {
                try {
                    // This runs on the error paths as well, so the stream is closed whichever step
                    // threw.
                    base64Output.close();
                } catch (IOException e) {
                    Logger.e("OutputStream close error");
                }
            }
        }

        return ret;
    }

    public KeyStore getKeyStore() {
        return mKeyStore;
    }

    public String getBase64KeyStore() {
        return mBase64KeyStore;
    }

}
