/*
 * Reads the registered user or guest account from the shared NpAccountAPI instance. Each read
 * first runs checkForUpdate, which initializes and binds the API when needed and stops with an
 * exception unless the update check reports an acceptable state. Only then is the account fetched.
 * A failure is held until the optional release has run, so the API is released even when the read
 * fails, and is then rethrown with the same reason code.
 */
package com.draratro.snei.vu.vuplugin.coreservice.np;

import android.content.Context;

import com.draratro.snei.np.android.account.GuestAccountInfo;
import com.draratro.snei.np.android.account.NpAccountAPI;
import com.draratro.snei.np.android.account.UserAccountInfo;
import com.draratro.snei.np.android.account.exception.AccountManagerException;
import com.draratro.snei.vu.vuplugin.Logger;

class AccountMgrNpamAccessor {
    private static final int NOT_NEED_TO_UPDATE = 0;
    private static final int SYNC_TIMEOUT = 4000;

    AccountMgrNpamAccessor() {
    }

    /**
     * Passes doRelease=true, so the API is released after the read.
     */
    UserAccountInfo getUserInfo(Context context) throws AccountManagerException {
        return getUserInfo(context, true);
    }

    /**
     * Returns null when no user account is registered. A caught AccountManagerException is
     * replaced by a new one with the same reason code, thrown only after the optional release.
     * Passing doRelease=false leaves the API initialized for a further call.
     */
    UserAccountInfo getUserInfo(Context context, boolean doRelease) throws AccountManagerException {
        UserAccountInfo result = null;
        AccountManagerException exp = null;
        NpAccountAPI accApi = getNpamInstance();
        try {
            // Must run before isUserAccountRegistered, because this is where the API gets
            // initialized and bound.
            checkForUpdate(context);
            if (accApi.isUserAccountRegistered()) {
                result = accApi.getUserAccount();
            }
        } catch (AccountManagerException e) {
            Logger.w("getUserInfo() error: reason=" + e.getReasonCode());
            exp = new AccountManagerException(e.getReasonCode());
        }
        if (doRelease) {
            release(context);
        }
        if (exp != null) {
            throw exp;
        }
        return result;
    }

    GuestAccountInfo getGuestInfo(Context context) throws AccountManagerException {
        return getGuestInfo(context, true);
    }

    /**
     * Guest counterpart of getUserInfo, with the same order of check, read, release and rethrow.
     * Returns null when no guest account is registered.
     */
    GuestAccountInfo getGuestInfo(Context context, boolean doRelease) throws AccountManagerException {
        GuestAccountInfo result = null;
        AccountManagerException exp = null;
        NpAccountAPI accApi = getNpamInstance();
        try {
            checkForUpdate(context);
            if (accApi.isGuestAccountRegistered()) {
                result = accApi.getGuestAccount();
            }
        } catch (AccountManagerException e) {
            Logger.w("getGuestInfo() error: reason=" + e.getReasonCode());
            exp = new AccountManagerException(e.getReasonCode());
        }
        if (doRelease) {
            release(context);
        }
        if (exp != null) {
            throw exp;
        }
        return result;
    }

    private void checkForUpdate(Context context) throws AccountManagerException {
        NpAccountAPI accApi = getNpamInstance();
        boolean needToUpdate = false;
        initAccMgr(context);
        int PAMAllUpdateResult = accApi.checkForUpdateWithCapability(7);
        // Low nibble holds the capability; the masked high bits flag a required update.
        int purifiedResult = PAMAllUpdateResult & 15;
        // Example: a result whose low four bits equal 1 passes only if none of the masked bits are
        // set, while a low nibble of 3 fails whatever the high bits are.
        if ((PAMAllUpdateResult & 4026597376L) != 0) {
            needToUpdate = true;
        }
        if (purifiedResult != 1 || needToUpdate) {
            throw new AccountManagerException(-2013200382);
        }
    }

    private void initAccMgr(Context context) throws AccountManagerException {
        NpAccountAPI accApi = getNpamInstance();
        // Initializes only while the shared instance is not already initialized. If
        // waitForBoundService(4000) reports failure, the API is released again before throwing, so
        // the next call starts from scratch.
        if (!accApi.isInitialized(true)) {
            accApi.initialize(context);
            boolean result = accApi.waitForBoundService(4000);
            if (!result) {
                accApi.release(context);
                throw new AccountManagerException(-2013134845);
            }
        }
    }

    private void release(Context context) {
        NpAccountAPI accApi = getNpamInstance();
        // Only AccountManagerException and IllegalArgumentException from release are caught and
        // logged, so a getter's own held exception is what reaches the caller.
        if (accApi.isInitialized(true)) {
            try {
                accApi.release(context);
            } catch (AccountManagerException e) {
                Logger.e("release() error: reason=" + e.getReasonCode());
            } catch (IllegalArgumentException e) {
                Logger.e("sync release failed: " + e.toString());
            }
        }
    }

    /**
     * Every method works on this one shared instance, so its initialized state carries across
     * calls and across user and guest reads.
     */
    private NpAccountAPI getNpamInstance() {
        return NpAccountAPI.INSTANCE;
    }
}
