/*
 * Holds per-session state for the session manager: a session type, the currency, account and
 * flow-control TLVs handed in through protected setters, and the NativeClient used for API calls.
 * The constructor builds a first client from the base URL obtained without a context.
 * getNativeClient(Context) later rebuilds that client whenever the base URL for the context
 * differs from the recorded one, closing the previous client first. setNativeClient swaps in a
 * client from outside and closes the old one. The TLV fields stay null and the type stays NONE
 * until they are set.
 */
package com.draratro.snei.vu.common.sessionmanager;

import android.content.Context;
import android.util.Log;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.CurrencyInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.FlowControlInfoTLV;
import com.draratro.snei.vu.common.SolsLocaleUtils;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.debugmodesettings.DebugModeUtils;
import com.draratro.snei.vu.common.httphelper.SceKeyStore;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * 
 * The NativeSession class holds the session information for the session manager: the session
 * type, currency, account and flow control information.
 * Each session maintains its own NativeClient for API calling.
 */
public class NativeSession {

    /**
     * NONE is the value every new session starts with; the other values are assigned only through
     * setSessionType.
     */
    public static enum SessionType {
        USER,
        GUEST,
        AUTO_GUEST,
        NONE
    }

    /**
     * Owned by this session: every replacement path closes the previous instance with
     * connectionClose before dropping it.
     */
    private NativeClient mClient;
    /**
     * The three TLV fields stay null until the matching protected setter is called, and the
     * getters return them exactly as stored.
     */
    private CurrencyInfoTLV mCurrencyInfo;
    private AccountInfoTLV mAccountInfo;
    private FlowControlInfoTLV mFlowControlInfo;
    private SessionType mType;
    /**
     * Base URL the current client was built from; only getNativeClient(Context) writes it, so it
     * is null right after construction.
     */
    private String mBaseUrl;

    /**
     * Instantiates a new NativeSession
     * 
     * @param apiType The API type of the native client.
     */
    public NativeSession(NativeClient.ApiType apiType) {
        // The URL comes from getBaseUrl(null), no keystore is loaded and mBaseUrl is left null, so
        // the first getNativeClient(Context) call always rebuilds the client.
        String url = SessionMgrUtility.getBaseUrl(null);
        initializeNativeClient(apiType, url, null);
        mType = SessionType.NONE;
    }

    /**
     * Fetches the Session type.
     * 
     * @return the session type
     */
    public final SessionType getSessionType() {
        return mType;
    }

    /**
     * SetNative Session type.
     * 
     * @param sessionType
     */
    protected final void setSessionType(SessionType sessionType) {
        mType = sessionType;
    }

    /**
     * Creates the native client, closing the previous one. The client is the class that is used
     * for making Http API calls.
     * 
     * @param apiType , the API type of the client.
     * @param url , the base url.
     * @param context , may be null.
     */
    private void initializeNativeClient(NativeClient.ApiType apiType, String url, Context context) {

        // Closes the old client before a new one replaces it, so its connection is not left open.
        if (mClient != null) {
            mClient.connectionClose();
        }

        // With a null context the keystore stays null and is passed as null to the NativeClient
        // constructor.
        KeyStore keystore = null;
        if (context != null) {
            SceKeyStore sceKeyStore = SceKeyStore.getInstance(context);
            keystore = sceKeyStore.getKeyStore();
        }
        try {
            // The literal port 443 equals SessionMgrConstants.HTTPS_BASEPORT, and the supported
            // locales come from SolsLocaleUtils.getAvailableLanguages.
            mClient = new NativeClient(url, 443, apiType,
                    NativeClient.PlatformType.XPERIA,
                    90000, 90000,
                    keystore, SolsLocaleUtils.getAvailableLanguages());
        } catch (KeyManagementException e) {
            // Construction failures are only logged; no exception leaves this method.
            Log.e("SOLS", getClass().getSimpleName() + " : initializeNativeClient " + e);
        } catch (UnrecoverableKeyException e) {
            Log.e("SOLS", getClass().getSimpleName() + " : initializeNativeClient " + e);
        } catch (NoSuchAlgorithmException e) {
            Log.e("SOLS", getClass().getSimpleName() + " : initializeNativeClient " + e);
        } catch (KeyStoreException e) {
            Log.e("SOLS", getClass().getSimpleName() + " : initializeNativeClient " + e);
        }

        if (context != null) {
            // Replaces the XPERIA platform type given to the constructor with the one SolsConfig
            // reports for this context.
            mClient.setPlatformType(SolsConfig.getXMediaInfo(context));
        }

        if (SessionMgrUtility.getEnv(context).equals("mgmt")) {
            // management server 
            mClient.setHttpAuthCredential("auth", "<MGMT_USERNAME>", "<MGMT_PASSWORD>");
        } else {
            // beta server
            mClient.setHttpAuthCredential("auth", "<BETA_USERNAME>", "<BETA_PASSWORD>");
        }
    }

    /**
     * Fetches the Native Client
     * 
     * @return the native client
     */
    public final NativeClient getNativeClient() {
        return mClient;
    }

    /**
     * Fetches the Native Client, recreating it when the base url has changed.
     * 
     * @return the native client
     */
    protected final NativeClient getNativeClient(Context context) {
        // Worked case: after construction mBaseUrl is null, so a first call that yields URL u
        // rebuilds the client and stores u, and a second call with the same u returns the existing
        // client untouched.
        String url = SessionMgrUtility.getBaseUrl(context);
        if (!url.equals(mBaseUrl)) {
            // Reuses the current client's API type, so a rebuild keeps the type the constructor
            // was given.
            NativeClient.ApiType apiType = mClient.getType();
            initializeNativeClient(apiType, url, context);
            mBaseUrl = url;

            if (!SolsConfig.commercialMode() && DebugModeUtils.getNavOnlyNp(context)) {
                try {
                    mClient.ignoreSslCertificationVerification();
                } catch (KeyManagementException e) {
                    Log.e("SOLS", getClass().getSimpleName() + " : ignoreSslCertificationVerification " + e.getClass().getSimpleName() + " " + e.getMessage());
                } catch (NoSuchAlgorithmException e) {
                    Log.e("SOLS", getClass().getSimpleName() + " : ignoreSslCertificationVerification " + e.getClass().getSimpleName() + " " + e.getMessage());
                }
            }
        }
        return mClient;
    }

    /**
     * Sets the native client. The client is the class that is used for making Http API calls.
     * 
     * @param client , the native client instance should exist.
     */
    protected final void setNativeClient(NativeClient client) {
        // Closing is skipped when the same instance is passed again, so re-setting the current
        // client does not close it. mBaseUrl is not touched, so a later getNativeClient(Context)
        // keeps this client as long as the URL matches.
        if ((mClient != null) && (mClient != client)) {
            mClient.connectionClose();
        }
        mClient = client;
    }

    /**
     * Fetches the CurrencyInfo.
     * 
     * @return the currency info
     */
    public final CurrencyInfoTLV getCurrencyInfo() {
        return mCurrencyInfo;
    }

    /**
     * Sets the CurrencyInfo.
     * 
     * @param currencyInfo
     */
    protected final void setCurrencyInfo(CurrencyInfoTLV currencyInfo) {
        mCurrencyInfo = currencyInfo;
    }

    /**
     * Fetches the NativeAccount info.
     * 
     * @return the account info
     */
    public final AccountInfoTLV getAccountInfo() {
        return mAccountInfo;
    }

    /**
     * Sets the NativeAccount info.
     * 
     * @param accountinfo
     */
    protected final void setAccountInfo(AccountInfoTLV accountinfo) {
        mAccountInfo = accountinfo;
    }

    /**
     * Fetches the flow control info.
     * 
     * @return the flow control info
     */
    public final FlowControlInfoTLV getFlowControl() {
        return mFlowControlInfo;
    }

    /**
     * Sets the flow control info.
     * 
     * @param flowinfo
     */
    protected final void setFlowControl(FlowControlInfoTLV flowinfo) {
        mFlowControlInfo = flowinfo;
    }

}
