/*
 * Reads the fields of a response bundle from the account service, with one getter per result
 * shape. Every getter first rejects a null bundle. The int fields must also be present, and the
 * byte arrays, the digest and the capability bundle must be non-null. The account and boolean
 * results instead fall back to null or a default. All failures raise the same reason code, so a
 * caller cannot tell a missing bundle from a missing key by the code alone. The parser keeps only
 * the client API version, which caps the version the service reports.
 */
package com.draratro.snei.np.android.account.api;

import android.os.Bundle;

import com.draratro.snei.np.android.account.GuestAccountInfo;
import com.draratro.snei.np.android.account.UserAccountInfo;
import com.draratro.snei.np.android.account.exception.AccountManagerException;

/**
 * Reads the response bundles of the account service. A response carries the request ID, the
 * result code and the service's API version; the method's result sits under KEY_DATA (an int, a
 * boolean, a byte array or a bundle, by method). A missing mandatory value throws
 * AccountManagerException(-2013134829).
 */
public class APIResponseParser {

    /** Result code (int, 0 is success). ServiceInvoker reads it for asynchronous answers. */
    public static final String KEY_RESULT_CODE = "qmR";

    /** Request ID that invoke returned (int). */
    public static final String KEY_REQUEST_ID = "requestId";

    /** API version of the service (int). */
    public static final String KEY_VERSION = "version";

    /** Result of the method. */
    public static final String KEY_DATA = "data";

    /** authenticateAsync results: session ticket (byte[]) and account digest (String). */
    public static final String KEY_TICKET = "ticket";
    public static final String KEY_ACCOUNT_DIGEST = "accountDigest";

    private static final int REASON_INVALID_RESPONSE = -2013134829;

    private final int mApiVersion;

    /**
     * @param apiVersion API version of the client
     */
    public APIResponseParser(int apiVersion) {
        mApiVersion = apiVersion;
    }

    /**
     * Absence of the key throws instead of defaulting to 0, so a bare bundle is never read as
     * success.
     */
    public int getResponseCode(Bundle response) throws AccountManagerException {
        return getMandatoryInt(response, KEY_RESULT_CODE);
    }

    public int getRequestId(Bundle response) throws AccountManagerException {
        return getMandatoryInt(response, KEY_REQUEST_ID);
    }

    /**
     * @return the API version the exchange runs at: the service's, but no higher than the
     *         client's
     */
    public int getVersion(Bundle response) throws AccountManagerException {
        // Example: the service reports 3 and the client was built with 5, giving 3; the service
        // reports 7, giving 5.
        return Math.min(getMandatoryInt(response, KEY_VERSION), mApiVersion);
    }

    public int getMandatoryDataInteger(Bundle response) throws AccountManagerException {
        return getMandatoryInt(response, KEY_DATA);
    }

    public boolean getOptionalDataBoolean(Bundle response, boolean defaultValue) throws AccountManagerException {
        checkResponse(response);
        // Unlike the int readers, a missing key is not an error here. The default comes back, as
        // it also does when the value under KEY_DATA is not a boolean.
        return response.getBoolean(KEY_DATA, defaultValue);
    }

    /**
     * @return the user account, or null when the response holds none
     */
    public UserAccountInfo getUserAccountInfo(Bundle response) throws AccountManagerException {
        checkResponse(response);
        // A missing account bundle gives null instead of throwing, so callers must handle null as
        // well as the exception.
        final Bundle account = response.getBundle(KEY_DATA);
        if (account == null) {
            return null;
        }
        UserAccountInfo info = new UserAccountInfo();
        // Each field falls back to the same unset value UserAccountInfo starts with, so a partial
        // account bundle still gives an object whose missing fields look unset.
        info.setUsername(account.getString(APIRequestCreator.KEY_ACCOUNT_USERNAME, ""));
        info.setPassword(account.getString(APIRequestCreator.KEY_ACCOUNT_PASSWORD, ""));
        info.setAccountId(account.getLong(APIRequestCreator.KEY_ACCOUNT_ID, -1L));
        info.setAge(account.getLong(APIRequestCreator.KEY_ACCOUNT_AGE, -1L));
        info.setRegion(account.getString(APIRequestCreator.KEY_ACCOUNT_REGION, ""));
        info.setLanguage(account.getString(APIRequestCreator.KEY_ACCOUNT_LANGUAGE, ""));
        info.setAutoSignInFlag(account.getBoolean(APIRequestCreator.KEY_ACCOUNT_AUTO_SIGN_IN, false));
        info.setDigest(account.getString(APIRequestCreator.KEY_ACCOUNT_DIGEST, ""));
        return info;
    }

    /**
     * @return the guest account, or null when the response holds none
     */
    public GuestAccountInfo getGuestAccountInfo(Bundle response) throws AccountManagerException {
        checkResponse(response);
        final Bundle account = response.getBundle(KEY_DATA);
        if (account == null) {
            return null;
        }
        GuestAccountInfo info = new GuestAccountInfo();
        info.setRegion(account.getString(APIRequestCreator.KEY_ACCOUNT_REGION, ""));
        info.setLanguage(account.getString(APIRequestCreator.KEY_ACCOUNT_LANGUAGE, ""));
        // The birth date parts are read as ints and age as a long, matching how createWithGuest
        // writes them.
        info.setYob(account.getInt(APIRequestCreator.KEY_ACCOUNT_YOB, -1));
        info.setMob(account.getInt(APIRequestCreator.KEY_ACCOUNT_MOB, -1));
        info.setDob(account.getInt(APIRequestCreator.KEY_ACCOUNT_DOB, -1));
        info.setAge(account.getLong(APIRequestCreator.KEY_ACCOUNT_AGE, -1L));
        return info;
    }

    public byte[] getAuthResultTicketData(Bundle response) throws AccountManagerException {
        checkResponse(response);
        // Unlike the account readers, a missing ticket array throws.
        return getMandatory(response.getByteArray(KEY_DATA));
    }

    public byte[] getAuthAsyncTicketData(Bundle response) throws AccountManagerException {
        checkResponse(response);
        // The ticket and the digest sit at the top level of the response under their own keys, not
        // under KEY_DATA.
        return getMandatory(response.getByteArray(KEY_TICKET));
    }

    public String getAuthAsyncAccountDigest(Bundle response) throws AccountManagerException {
        checkResponse(response);
        return getMandatory(response.getString(KEY_ACCOUNT_DIGEST));
    }

    public Bundle getNpamCapability(Bundle response) throws AccountManagerException {
        checkResponse(response);
        // Returns the capability bundle as it is held in the response, without copying it.
        return getMandatory(response.getBundle(KEY_DATA));
    }

    private static void checkResponse(Bundle response) throws AccountManagerException {
        if (response == null) {
            throw new AccountManagerException(REASON_INVALID_RESPONSE);
        }
    }

    private static int getMandatoryInt(Bundle response, String key) throws AccountManagerException {
        checkResponse(response);
        // containsKey is checked first because getInt returns 0 for a missing key, and 0 would
        // read as a valid value.
        if (!response.containsKey(key)) {
            throw new AccountManagerException(REASON_INVALID_RESPONSE);
        }
        return response.getInt(key);
    }

    /**
     * Generic, so the byte array, string and bundle readers share one null check and keep their
     * own return types.
     */
    private static <T> T getMandatory(T value) throws AccountManagerException {
        if (value == null) {
            throw new AccountManagerException(REASON_INVALID_RESPONSE);
        }
        return value;
    }
}
