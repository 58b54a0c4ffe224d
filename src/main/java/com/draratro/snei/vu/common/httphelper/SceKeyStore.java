/*
 * Loads a BKS-format key store from the app's assets once and gives the same instance to every
 * caller through a lazily created, synchronized singleton. The constructor runs prepareKeyStore,
 * which returns null on any failure to get the store type, open the asset or load it. Because the
 * singleton is never rebuilt, that null is what getKeyStore keeps returning afterwards. Callers
 * treat null as having no private store.
 */
package com.draratro.snei.vu.common.httphelper;

import android.content.Context;
import android.content.res.AssetManager;

import com.draratro.snei.vu.common.SolsLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * A private keystore retriever. <br>
 */
public class SceKeyStore {

    private static final String KEYSTORE_FILE = "certs.bks";

    private static final String KEYSTORE_TYPE = "BKS";

    /**
     * Created by the first getInstance call; context arguments passed to later calls are ignored.
     */
    private static SceKeyStore sSceKeyStoreRetriever;

    private KeyStore mKeyStore;

    private SceKeyStore(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        mKeyStore = prepareKeyStore(context);
    }

    /**
     * A KeyStore retriever. <br>
     * 
     * @param context
     */
    public static synchronized SceKeyStore getInstance(Context context) {
        // Only the first caller's context is used, and it must be non-null or the constructor
        // throws IllegalArgumentException; synchronization keeps two threads from building two
        // instances.
        if (sSceKeyStoreRetriever == null) {
            sSceKeyStoreRetriever = new SceKeyStore(context);
        }
        return sSceKeyStoreRetriever;

    }

    private KeyStore prepareKeyStore(Context context) {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
        } catch (KeyStoreException e) {
            SolsLog.e("Cannot get KeyStore : " + e.getMessage());
            return null;
        }

        AssetManager assetManager = context.getAssets();
        InputStream in = null;

        try {
            in = new BufferedInputStream(assetManager.open(KEYSTORE_FILE));
        } catch (IOException e) {
            SolsLog.e("Cannot open KeyStore file : " + e.getMessage());
            return null;
        }
        try {
            // Passing a null password loads the entries without checking the store's integrity.
            keyStore.load(in, null);
        } catch (CertificateException e) {
            SolsLog.e("Cannot load KeyStore : " + e);
            keyStore = null;
        } catch (NoSuchAlgorithmException e) {
            SolsLog.e("Cannot load KeyStore : " + e);
            keyStore = null;
        } catch (IOException e) {
            SolsLog.e("Cannot load KeyStore : " + e);
            keyStore = null;
        } finally {
            // Runs on both the success and failure paths, so the asset stream is closed either
            // way; a close failure is only logged and does not change the returned store.
            try {
                in.close();
            } catch (IOException e) {
                SolsLog.e("InputStream close error");
            }
        }

        return keyStore;
    }

    /**
     * Returns a prepared KeyStore for your application. <br>
     * It's ready for HTTPS or SSL accesses.
     * 
     * @return The KeyStore. If no KeyStore is available, it returns null.
     */
    public KeyStore getKeyStore() {
        return mKeyStore;
    }

}
