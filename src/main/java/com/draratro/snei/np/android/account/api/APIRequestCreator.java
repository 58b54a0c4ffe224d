/*
 * Builds each account service request as a fresh Bundle. create puts in the method ID and the
 * client API version given to the constructor, and the public method for each service call adds
 * that call's parameters beside them. The add and modify calls copy an account object field by
 * field into a nested bundle under KEY_ACCOUNT, and user and guest accounts use different field
 * sets. The creator keeps only the API version, so one instance can build any number of requests,
 * and each returned bundle is new and belongs to the caller.
 */
package com.draratro.snei.np.android.account.api;

import android.os.Bundle;

import com.draratro.snei.np.android.account.GuestAccountInfo;
import com.draratro.snei.np.android.account.UserAccountInfo;

/**
 * Builds the request bundles that the account service reads. Every request carries its method ID
 * and the client's API version; parameters sit beside them. A request for an account write
 * without an account is not built (null), which ServiceInvoker refuses.
 */
public class APIRequestCreator {

    /** Method ID (int). ServiceInvoker reads it back from the request. */
    public static final String KEY_METHOD_ID = "PR2";

    /** API version of the client (int). */
    public static final String KEY_API_VERSION = "apiVersion";

    /** Capability mask asked for (int). */
    public static final String KEY_CAPABILITY = "capability";

    /** User or guest account (Bundle of the KEY_ACCOUNT_* fields). */
    public static final String KEY_ACCOUNT = "account";

    /** Authentication ticket (String). */
    public static final String KEY_AUTH_TICKET = "authTicket";

    /** authenticateAsync parameters (String each). */
    public static final String KEY_SERVICE_ENTITY = "serviceEntity";
    public static final String KEY_SERVICE_ID = "serviceId";
    public static final String KEY_CONSOLE_ID = "consoleId";
    public static final String KEY_TICKET_VERSION = "ticketVersion";
    public static final String KEY_ACCEPT_LANGUAGE = "acceptLanguage";

    /** Account fields, in the account bundle of a request and of a response. */
    public static final String KEY_ACCOUNT_USERNAME = "username";
    public static final String KEY_ACCOUNT_PASSWORD = "password";
    public static final String KEY_ACCOUNT_ID = "accountId";
    public static final String KEY_ACCOUNT_AGE = "age";
    public static final String KEY_ACCOUNT_REGION = "region";
    public static final String KEY_ACCOUNT_LANGUAGE = "language";
    public static final String KEY_ACCOUNT_AUTO_SIGN_IN = "autoSignIn";
    public static final String KEY_ACCOUNT_DIGEST = "digest";
    /**
     * Only guest accounts get the birth date keys, and only user accounts get password, ID, auto
     * sign-in and digest; region, language and age go with both.
     */
    public static final String KEY_ACCOUNT_YOB = "yob";
    public static final String KEY_ACCOUNT_MOB = "mob";
    public static final String KEY_ACCOUNT_DOB = "dob";

    /** Method IDs. */
    public static final int METHOD_CHECK_FOR_UPDATE = 1;
    /**
     * Each value goes into KEY_METHOD_ID, so two calls sharing a value could not be told apart in
     * a request; the IDs run from 1 to 15 without gaps.
     */
    public static final int METHOD_CHECK_FOR_UPDATE_WITH_CAPABILITY = 2;
    public static final int METHOD_GET_USER_ACCOUNT = 3;
    public static final int METHOD_ADD_USER_ACCOUNT = 4;
    public static final int METHOD_MODIFY_USER_ACCOUNT = 5;
    public static final int METHOD_REMOVE_USER_ACCOUNT = 6;
    public static final int METHOD_IS_USER_ACCOUNT_REGISTERED = 7;
    public static final int METHOD_GET_GUEST_ACCOUNT = 8;
    public static final int METHOD_ADD_GUEST_ACCOUNT = 9;
    public static final int METHOD_MODIFY_GUEST_ACCOUNT = 10;
    public static final int METHOD_REMOVE_GUEST_ACCOUNT = 11;
    public static final int METHOD_IS_GUEST_ACCOUNT_REGISTERED = 12;
    public static final int METHOD_GET_AUTH_RESULT_TICKET_DATA = 13;
    public static final int METHOD_GET_NPAM_CAPABILITY = 14;
    public static final int METHOD_AUTHENTICATE_ASYNC = 15;

    /**
     * Fixed at construction and copied into every request by create.
     */
    private final int mApiVersion;

    /**
     * @param apiVersion API version of the client, sent with every request
     */
    public APIRequestCreator(int apiVersion) {
        mApiVersion = apiVersion;
    }

    public Bundle checkForUpdate() {
        return create(METHOD_CHECK_FOR_UPDATE);
    }

    public Bundle checkForUpdateWithCapability(int capability) {
        // Starts from create, so the method ID and version are already present, then adds the
        // capability mask as an int.
        Bundle request = create(METHOD_CHECK_FOR_UPDATE_WITH_CAPABILITY);
        request.putInt(KEY_CAPABILITY, capability);
        return request;
    }

    public Bundle getUserAccount() {
        return create(METHOD_GET_USER_ACCOUNT);
    }

    public Bundle addUserAccount(UserAccountInfo info) {
        return createWithUser(METHOD_ADD_USER_ACCOUNT, info);
    }

    public Bundle modifyUserAccount(UserAccountInfo info) {
        return createWithUser(METHOD_MODIFY_USER_ACCOUNT, info);
    }

    public Bundle removeUserAccount() {
        return create(METHOD_REMOVE_USER_ACCOUNT);
    }

    public Bundle isUserAccountRegistered() {
        return create(METHOD_IS_USER_ACCOUNT_REGISTERED);
    }

    public Bundle getGuestAccount() {
        return create(METHOD_GET_GUEST_ACCOUNT);
    }

    public Bundle addGuestAccount(GuestAccountInfo info) {
        return createWithGuest(METHOD_ADD_GUEST_ACCOUNT, info);
    }

    public Bundle modifyGuestAccount(GuestAccountInfo info) {
        return createWithGuest(METHOD_MODIFY_GUEST_ACCOUNT, info);
    }

    public Bundle removeGuestAccount() {
        return create(METHOD_REMOVE_GUEST_ACCOUNT);
    }

    public Bundle isGuestAccountRegistered() {
        return create(METHOD_IS_GUEST_ACCOUNT_REGISTERED);
    }

    public Bundle getAuthResultTicketData(String authTicket) {
        // A null ticket is stored as a null entry under KEY_AUTH_TICKET rather than being left
        // out.
        Bundle request = create(METHOD_GET_AUTH_RESULT_TICKET_DATA);
        request.putString(KEY_AUTH_TICKET, authTicket);
        return request;
    }

    public Bundle getNpamCapability() {
        return create(METHOD_GET_NPAM_CAPABILITY);
    }

    public Bundle authenticateAsync(String serviceEntity, String serviceId, String consoleId,
            String ticketVersion, String acceptLanguage) {
        // Each of the five strings goes under its own key. None is checked, so a null goes in as a
        // null entry.
        Bundle request = create(METHOD_AUTHENTICATE_ASYNC);
        request.putString(KEY_SERVICE_ENTITY, serviceEntity);
        request.putString(KEY_SERVICE_ID, serviceId);
        request.putString(KEY_CONSOLE_ID, consoleId);
        request.putString(KEY_TICKET_VERSION, ticketVersion);
        request.putString(KEY_ACCEPT_LANGUAGE, acceptLanguage);
        return request;
    }

    private Bundle create(int methodId) {
        // A new bundle on every call keeps requests independent, so changing one returned bundle
        // cannot affect another.
        Bundle request = new Bundle();
        request.putInt(KEY_METHOD_ID, methodId);
        request.putInt(KEY_API_VERSION, mApiVersion);
        return request;
    }

    private Bundle createWithUser(int methodId, UserAccountInfo info) {
        // For example, addUserAccount(null) returns null here without ever calling create.
        if (info == null) {
            return null;
        }
        Bundle account = new Bundle();
        // Every field is copied, unset defaults included, so a freshly constructed UserAccountInfo
        // sends "" strings, -1 for ID and age, and false for auto sign-in.
        account.putString(KEY_ACCOUNT_USERNAME, info.getUsername());
        account.putString(KEY_ACCOUNT_PASSWORD, info.getPassword());
        account.putLong(KEY_ACCOUNT_ID, info.getAccountId());
        account.putLong(KEY_ACCOUNT_AGE, info.getAge());
        account.putString(KEY_ACCOUNT_REGION, info.getRegion());
        account.putString(KEY_ACCOUNT_LANGUAGE, info.getLanguage());
        account.putBoolean(KEY_ACCOUNT_AUTO_SIGN_IN, info.getAutoSignInFlag());
        account.putString(KEY_ACCOUNT_DIGEST, info.getDigest());
        // The account bundle is filled before it is attached, and the request itself comes from
        // create, so the method ID passed in is the only difference between an add request and a
        // modify request.
        Bundle request = create(methodId);
        request.putBundle(KEY_ACCOUNT, account);
        return request;
    }

    private Bundle createWithGuest(int methodId, GuestAccountInfo info) {
        if (info == null) {
            return null;
        }
        Bundle account = new Bundle();
        account.putString(KEY_ACCOUNT_REGION, info.getRegion());
        account.putString(KEY_ACCOUNT_LANGUAGE, info.getLanguage());
        // Year, month and day go as separate ints; -1 in any of them means that part was never
        // set.
        account.putInt(KEY_ACCOUNT_YOB, info.getYob());
        account.putInt(KEY_ACCOUNT_MOB, info.getMob());
        account.putInt(KEY_ACCOUNT_DOB, info.getDob());
        // Age is a long here, as in the user account, and the parser reads it with getLong to
        // match.
        account.putLong(KEY_ACCOUNT_AGE, info.getAge());
        Bundle request = create(methodId);
        request.putBundle(KEY_ACCOUNT, account);
        return request;
    }
}
