package com.draratro.snei.np.android.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;

import com.draratro.snei.np.android.account.api.APIRequestCreator;
import com.draratro.snei.np.android.account.api.APIResponseParser;
import com.draratro.snei.np.android.account.exception.AccountManagerException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * NpAccountAPI singleton class.
 */
public enum NpAccountAPI {
    /**
     * The single enum constant makes this one process-wide instance. Every caller shares the
     * pending callbacks, the remembered contexts and the invoker below.
     */
    INSTANCE;

    /**
     * Callback for asynchronous authenticate server-specific session ticket
     */
    public interface AuthenticateAsyncCallback {
        /**
         * Called on completion of the operation.
         * 
         * @param requestId request ID of authentication (unique.)
         * @param ticketData Session ticket
         * @param accountDigest account digest
         */
        void onCompleted(int requestId, byte[] ticketData, String accountDigest);

        /**
         * Called on error of the operation.
         * 
         * @param requestId request ID of authentication (unique.)
         * @param isRetryable true if the operation is retryable.
         */
        void onError(int requestId, boolean isRetryable);
    }

    /**
     * Pending authentication callbacks keyed by request ID
     */
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, AuthenticateAsyncCallback> mAuthCallbacks = new HashMap<Integer, AuthenticateAsyncCallback>();

    /**
     * Every authenticateAsync call hands this one APICallback to the invoker. It routes each
     * response back to the caller's own callback by request ID.
     */
    private final APICallback mAuthenticationCallback = new APICallback() {
        @Override
        public void onResponse(int requestId, int methodid, int resultCodeValue, Bundle responseBundle) {
            AuthenticateAsyncCallback callback;
            synchronized (mAuthCallbacks) {
                // authenticateAsync holds this same lock while it invokes and registers, so a
                // response that arrives early waits here until its callback is stored. Removing
                // the entry makes each callback fire at most once. A response whose ID is unknown
                // finds null and is dropped.
                callback = mAuthCallbacks.remove(Integer.valueOf(requestId));
                if (null != callback) {
                    // Only a zero result code is success. The ticket and digest are read from the
                    // bundle only in that case.
                    if (0 == resultCodeValue) {
                        try {
                            final byte[] authticket = mAPIResponseParser.getAuthAsyncTicketData(responseBundle);
                            final String accountDigest = mAPIResponseParser.getAuthAsyncAccountDigest(responseBundle);
                            // The caller's callback runs while mAuthCallbacks is held. Long work
                            // in it delays every other authentication response and every new
                            // authenticateAsync call.
                            callback.onCompleted(requestId, authticket, accountDigest);
                        } catch (AccountManagerException e) {
                            // A success bundle that cannot be parsed is reported as a
                            // non-retryable error instead of being thrown on the binder thread.
                            callback.onError(requestId, false);
                        }
                    } else {
                        // Only these four result codes are reported as retryable. Every other
                        // nonzero code gives isRetryable false.
                        boolean isRetryable = (resultCodeValue == -2146430973)
                                || (resultCodeValue == -2146430972)
                                || (resultCodeValue == -2146430970)
                                || (resultCodeValue == -2013200225);
                        callback.onError(requestId, isRetryable);
                    }
                }
            }
        }
    };

    /**
     * API creator for request
     */
    private final APIRequestCreator mAPIRequestCreator = new APIRequestCreator(7);

    /**
     * API parser for response
     */
    private final APIResponseParser mAPIResponseParser = new APIResponseParser(7);

    /**
     * Service invoker
     */
    private final ServiceInvoker mInvoker = new ServiceInvoker(mAPIResponseParser);

    /**
     * Set of contexts
     */
    private final Set<Context> mContexts = new HashSet<Context>();

    /**
     * Initialize resources and bind the service.
     * 
     * @param context input context for service library (typically application)
     * @throws AccountManagerException if exception occurred
     */
    public void initialize(Context context) throws AccountManagerException {
        // 1. Release last instance's resource.
        try {
            // Releasing first drops the listeners and any binding made for an earlier context, so
            // initialize can run again. A second initialize with a different context unbinds the
            // first one's binding. A failure here is only logged, so re-initialization still goes
            // ahead.
            if (mInvoker.isInitialized()) {
                mInvoker.release();
            }
        } catch (AccountManagerException e) {
            // ignore
            Log.w(getClass().getSimpleName(), e.toString(), e);
        }

        // 2. Initialize ServiceInvoker
        mInvoker.initialize(context);

        // 3. Bind service
        if (!mInvoker.isBound()) {
            // bind itself skips the request while an earlier bind is still pending.
            mInvoker.bind();
        }

        // 4. Remember the context
        mContexts.add(context);
        // mContexts is a set, so initializing twice with the same context counts once. One release
        // with that context then removes it.
        Log.d(getClass().getSimpleName(), String.format("initialize: %d", mContexts.size()));
    }

    /**
     * Release resources (unbind service).
     * 
     * @param context input context for service library (typically application)
     * @throws AccountManagerException if exception occurred
     */
    public void release(Context context) throws AccountManagerException {
        // The invoker is released only when no remembered context remains. Releasing a context
        // that was never initialized still releases the invoker if the set ends up empty.
        mContexts.remove(context);
        if (mContexts.isEmpty()) {
            if (mInvoker.isInitialized()) {
                mInvoker.release();
            }
        }
        Log.d(getClass().getSimpleName(), String.format("release: %d", mContexts.size()));
    }

    /**
     * Wait until service connection is established.
     * 
     * @param millisec wait until service connection is established.
     * @return true if connected, false otherwise
     */
    public boolean waitForBoundService(int millisec) {
        // Returns true as soon as no bind is pending, even when binding failed. Use
        // isInitialized(false) to tell whether the service is actually bound.
        return mInvoker.waitForBound(millisec);
    }

    /**
     * Check service is connected or not.
     * 
     * @param includesBindingState true if you want to check binding status, false otherwise.
     * @return true if connected or binding, false otherwise.
     */
    public boolean isInitialized(boolean includesBindingState) {
        if (includesBindingState) {
            // Binding means bindService succeeded but no connection callback has arrived yet.
            return mInvoker.isBinding() || mInvoker.isBound();
        } else {
            return mInvoker.isBound();
        }
    }

    /**
     * Add service connection listener. <br />
     * Service connection listener will be called after service connection is established. <br />
     * But, the binder argument will be null.
     * 
     * @param listener input listener
     */
    public void addServiceConnectionListener(ServiceConnection listener) {
        // Listeners get a null binder. Every release clears them, including the release that
        // initialize performs.
        mInvoker.addListener(listener);
    }

    /**
     * Remove existing service connection listener.
     * 
     * @param listener listener to remove.
     */
    public void removeServiceConnectionListener(ServiceConnection listener) {
        mInvoker.removeListener(listener);
    }

    /**
     * Remove all service connection listeners.
     */
    public void clearServiceConnectionListener() {
        mInvoker.clearListener();
    }

    /**
     * Invoke synchronously.
     * 
     * @param inputBundle input bundle
     * @return output bundle
     * @throws AccountManagerException if exception occurred
     */
    private synchronized Bundle invoke(final Bundle inputBundle) throws AccountManagerException {
        // Synchronized on the enum instance, so synchronous calls run one at a time. Each can
        // block for about 5 seconds (10 waits of 500 ms) before failing.
        return mInvoker.invokeSync(inputBundle);
    }

    /**
     * Invoke asynchronously.
     * 
     * @param inputBundle input bundle
     * @param minSupportApiVersion minimum API version supported
     * @param callback callback instance (null not allowed)
     * @return request ID
     * @throws AccountManagerException if exception occurred
     */
    private synchronized int invokeAsync(final Bundle inputBundle, final int minSupportApiVersion,
            final APICallback callback) throws AccountManagerException {
        // authenticateAsync calls this while holding mAuthCallbacks. The lock order is therefore
        // mAuthCallbacks first, then this instance.
        return mInvoker.invokeAsync(inputBundle, minSupportApiVersion, callback);
    }

    /**
     * Cancel asynchronous invocation.
     * 
     * @param requestId request ID for asynchronous method call.
     */
    private synchronized void cancelInvokeAsync(int requestId) {
        mInvoker.cancelInvokeAsync(requestId);
    }

    /**
     * Check for update.
     * 
     * @return version of the account service
     * @throws AccountManagerException if exception occurred
     */
    public int checkForUpdate() throws AccountManagerException {
        Bundle inputBundle = mAPIRequestCreator.checkForUpdate();
        Bundle outputBundle = invoke(inputBundle);
        // A nonzero code becomes an exception that carries that code. On zero, the mandatory
        // integer is the service version.
        final int apiReturnValue = mAPIResponseParser.getResponseCode(outputBundle);
        if (0 != apiReturnValue) {
            throw new AccountManagerException(apiReturnValue);
        }
        return mAPIResponseParser.getMandatoryDataInteger(outputBundle);
    }

    /**
     * Check for update with capability.
     * 
     * @param capability input capability
     * @return version of the account service
     * @throws AccountManagerException if exception occurred
     */
    public int checkForUpdateWithCapability(int capability) throws AccountManagerException {
        Bundle inputBundle = mAPIRequestCreator.checkForUpdateWithCapability(capability);
        Bundle outputBundle = invoke(inputBundle);
        final int apiReturnValue = mAPIResponseParser.getResponseCode(outputBundle);
        if (0 != apiReturnValue) {
            throw new AccountManagerException(apiReturnValue);
        }
        return mAPIResponseParser.getMandatoryDataInteger(outputBundle);
    }

    /**
     * Get user account.
     * 
     * @return user account information
     * @throws AccountManagerException if exception occurred
     */
    public UserAccountInfo getUserAccount() throws AccountManagerException {
        Bundle inputBundle = mAPIRequestCreator.getUserAccount();
        Bundle outputBundle = invoke(inputBundle);

        // parse response code
        int serverVersion = mAPIResponseParser.getVersion(outputBundle);
        int apiReturnValue = mAPIResponseParser.getResponseCode(outputBundle);
        if (0 != apiReturnValue) {
            // For servers reporting version 2 or lower, -2013200129 is not an error and the
            // account info is still parsed. For newer servers every nonzero code is thrown.
            if (serverVersion <= 2) { // old version support
                if (apiReturnValue != -2013200129) {
                    throw new AccountManagerException(apiReturnValue);
                }
            } else {
                throw new AccountManagerException(apiReturnValue);
            }
        }

        // parse response data
        final UserAccountInfo output = mAPIResponseParser.getUserAccountInfo(outputBundle);
        return output;
    }

    /**
     * Add user account.
     * 
     * @param inputInfo input user account information
     * @throws AccountManagerException if exception occurred
     */
    public void addUserAccount(final UserAccountInfo inputInfo) throws AccountManagerException {
        // create Request
        final Bundle inputBundle = mAPIRequestCreator.addUserAccount(inputInfo);
        final Bundle outputBundle = invoke(inputBundle);

        // parse response code
        final int apiReturnValue = mAPIResponseParser.getResponseCode(outputBundle);
        if (0 != apiReturnValue) {
            throw new AccountManagerException(apiReturnValue);
        }
    }

    /**
     * Modify existing user account.
     * 
     * @param inputInfo input user account information.
     * @throws AccountManagerException if exception occurred
     */
    public void modifyUserAccount(final UserAccountInfo inputInfo) throws AccountManagerException {
        // create Request
        final Bundle inputBundle = mAPIRequestCreator.modifyUserAccount(inputInfo);
        final Bundle outputBundle = invoke(inputBundle);

        // parse response code
        final int apiReturnValue = mAPIResponseParser.getResponseCode(outputBundle);
        if (0 != apiReturnValue) {
            throw new AccountManagerException(apiReturnValue);
        }
    }

    /**
     * Remove existing user account.
     * 
     * @throws AccountManagerException if exception occurred
     */
    public void removeUserAccount() throws AccountManagerException {
        // create Request
        final Bundle inputBundle = mAPIRequestCreator.removeUserAccount();
        final Bundle outputBundle = invoke(inputBundle);

        // parse response code
        final int apiReturnValue = mAPIResponseParser.getResponseCode(outputBundle);
        if (0 != apiReturnValue) {
            throw new AccountManagerException(apiReturnValue);
        }
    }

    /**
     * Check user account registered or not.
     * 
     * @return true if registered, false otherwise
     * @throws AccountManagerException if exception occurred
     */
    public boolean isUserAccountRegistered() throws AccountManagerException {
        // create Request
        final Bundle inputBundle = mAPIRequestCreator.isUserAccountRegistered();
        final Bundle outputBundle = invoke(inputBundle);

        // parse response code
        final int apiReturnValue = mAPIResponseParser.getResponseCode(outputBundle);
        if (0 != apiReturnValue) {
            throw new AccountManagerException(apiReturnValue);
        }

        // parse response data
        final boolean output = mAPIResponseParser.getOptionalDataBoolean(outputBundle, false);
        return output;
    }

    /**
     * Get guest account.
     * 
     * @return guest account information
     * @throws AccountManagerException if exception occurred
     */
    public GuestAccountInfo getGuestAccount() throws AccountManagerException {
        // create Request
        final Bundle inputBundle = mAPIRequestCreator.getGuestAccount();
        final Bundle outputBundle = invoke(inputBundle);

        // parse response code
        final int apiReturnValue = mAPIResponseParser.getResponseCode(outputBundle);
        final int serverVersion = mAPIResponseParser.getVersion(outputBundle);
        if (0 != apiReturnValue) {
            // The same old-server exception as getUserAccount applies: for version 2 or lower,
            // -2013200129 still returns the parsed guest info.
            if (serverVersion <= 2) { // old version support
                if (apiReturnValue != -2013200129) {
                    throw new AccountManagerException(apiReturnValue);
                }
            } else {
                throw new AccountManagerException(apiReturnValue);
            }
        }

        // parse response data
        final GuestAccountInfo output = mAPIResponseParser.getGuestAccountInfo(outputBundle);
        return output;
    }

    /**
     * Add guest account.
     * 
     * @param inputInfo guest account information
     * @throws AccountManagerException if exception occurred
     */
    public void addGuestAccount(final GuestAccountInfo inputInfo) throws AccountManagerException {
        // create Request
        final Bundle inputBundle = mAPIRequestCreator.addGuestAccount(inputInfo);
        final Bundle outputBundle = invoke(inputBundle);

        // parse response code
        final int apiReturnValue = mAPIResponseParser.getResponseCode(outputBundle);
        if (0 != apiReturnValue) {
            throw new AccountManagerException(apiReturnValue);
        }
    }

    /**
     * Modify guest account.
     * 
     * @param inputInfo input guest account information.
     * @throws AccountManagerException if exception occurred
     */
    public void modifyGuestAccount(final GuestAccountInfo inputInfo) throws AccountManagerException {
        // create Request
        final Bundle inputBundle = mAPIRequestCreator.modifyGuestAccount(inputInfo);
        final Bundle outputBundle = invoke(inputBundle);

        // parse response code
        final int apiReturnValue = mAPIResponseParser.getResponseCode(outputBundle);
        if (0 != apiReturnValue) {
            throw new AccountManagerException(apiReturnValue);
        }
    }

    /**
     * Remove guest account.
     * 
     * @throws AccountManagerException if exception occurred
     */
    public void removeGuestAccount() throws AccountManagerException {
        // create Request
        final Bundle inputBundle = mAPIRequestCreator.removeGuestAccount();
        final Bundle outputBundle = invoke(inputBundle);

        // parse response code
        final int apiReturnValue = mAPIResponseParser.getResponseCode(outputBundle);
        if (0 != apiReturnValue) {
            throw new AccountManagerException(apiReturnValue);
        }
    }

    /**
     * Check guest account registered or not.
     * 
     * @return true if registered, false otherwise.
     * @throws AccountManagerException if exception occurred
     */
    public boolean isGuestAccountRegistered() throws AccountManagerException {
        // create Request
        final Bundle inputBundle = mAPIRequestCreator.isGuestAccountRegistered();
        final Bundle outputBundle = invoke(inputBundle);

        // parse response code
        final int apiReturnValue = mAPIResponseParser.getResponseCode(outputBundle);
        if (0 != apiReturnValue) {
            throw new AccountManagerException(apiReturnValue);
        }

        // parse response data
        final boolean output = mAPIResponseParser.getOptionalDataBoolean(outputBundle, false);
        return output;
    }

    /**
     * Get authentication result ticket data.
     * 
     * @param inputAuthTicket input ticket
     * @return ticket data
     * @throws AccountManagerException if exception occurred
     */
    public byte[] getAuthResultTicketData(String inputAuthTicket) throws AccountManagerException {
        // create Request
        final Bundle inputBundle = mAPIRequestCreator.getAuthResultTicketData(inputAuthTicket);
        final Bundle outputBundle = invoke(inputBundle);

        // parse response code
        final int apiReturnValue = mAPIResponseParser.getResponseCode(outputBundle);
        if (0 != apiReturnValue) {
            throw new AccountManagerException(apiReturnValue);
        }

        // parse response data
        final byte[] output = mAPIResponseParser.getAuthResultTicketData(outputBundle);
        return output;
    }

    /**
     * Get NPAM capability in bundle.
     * 
     * @return capability bundle
     * @throws AccountManagerException if exception occurred
     */
    public Bundle getNpamCapability() throws AccountManagerException {
        // create Request
        final Bundle inputBundle = mAPIRequestCreator.getNpamCapability();
        final Bundle outputBundle = invoke(inputBundle);

        // parse response code
        final int apiReturnValue = mAPIResponseParser.getResponseCode(outputBundle);
        if (0 != apiReturnValue) {
            throw new AccountManagerException(apiReturnValue);
        }

        // parse response data
        final Bundle output = mAPIResponseParser.getNpamCapability(outputBundle);
        return output;
    }

    /**
     * Asynchronously authenticate and get server-specific session ticket.
     * 
     * @param inputServiceEntity input service entity
     * @param inputServiceId input service ID
     * @param inputConsoleId input console ID
     * @param inputTicketVersion input ticket version
     * @param inputAcceptLanguage accepted languages
     * @param callback callback instance (null not allowed)
     * @return request ID
     * @throws AccountManagerException if exception occurred
     */
    public int authenticateAsync(final String inputServiceEntity, final String inputServiceId,
            final String inputConsoleId, final String inputTicketVersion, final String inputAcceptLanguage,
            final AuthenticateAsyncCallback callback) throws AccountManagerException {
        // The lock is held across the invoke and the put below. This is what makes an early
        // response in mAuthenticationCallback wait until the callback is registered.
        synchronized (mAuthCallbacks) {
            // create Request
            final Bundle inputBundle = mAPIRequestCreator.authenticateAsync(inputServiceEntity, inputServiceId,
                    inputConsoleId, inputTicketVersion, inputAcceptLanguage);
            // Passed on as the minimum supported API version. Synchronous calls carry no such
            // check.
            final int requestId = invokeAsync(inputBundle, 7, mAuthenticationCallback);
            // Zero is never a valid request ID; the invoker reserves it for "no request".
            if (requestId == 0) {
                throw new AccountManagerException(-2013134593);
            }
            mAuthCallbacks.put(Integer.valueOf(requestId), callback);
            return requestId;
        }
    }

    /**
     * Cancel asynchronous execution.
     * 
     * @param requestId request ID returned by {@link #authenticateAsync}
     */
    public void cancelAsync(int requestId) {
        // This removes the invoker's pending entry, so a later reply is dropped before reaching
        // mAuthenticationCallback. Neither onCompleted nor onError then fires for that ID.
        cancelInvokeAsync(requestId);
        synchronized (mAuthCallbacks) {
            mAuthCallbacks.remove(Integer.valueOf(requestId));
        }
    }

}
