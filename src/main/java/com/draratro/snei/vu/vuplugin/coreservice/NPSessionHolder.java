package com.draratro.snei.vu.vuplugin.coreservice;

import android.content.Context;

import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.config.VUConfig;
import com.draratro.snei.vu.vuplugin.coreservice.np.AccountMgr;
import com.draratro.snei.vu.vuplugin.coreservice.np.NPSession;
import com.draratro.snei.vu.vuplugin.coreservice.np.ServiceCoverage;
import com.draratro.snei.vu.vuplugin.drm.DrmInfoRetriever;

import java.util.List;

/**
 * NPSessionHolder holds one active {@link NPSession} instance and
 * provides a method to retrieve a NPSession. This instance is dropped
 * when the instance is released or recreated when the user changes
 * login status.
 */
class NPSessionHolder {

    /**
     * Max retry.
     */
    static final int MAX_RETRY = 1;

    private final Context mContext;
    /**
     * Read and replaced only inside synchronized methods of this holder.
     */
    private NPSession mNPSession;
    /**
     * One ServiceCoverage is shared by every AccountMgr this holder creates and by
     * getSupportedCountries.
     */
    private final ServiceCoverage mServiceCoverage;

    NPSessionHolder(Context context) {
        mContext = context;
        mServiceCoverage = new ServiceCoverage();
    }

    /**
     * Retrieve a NPSession according to current user account's state. If a
     * NPSession was never created or was released before, a new NPSession is
     * created and then returned <p/> If a NPSession exists already and the
     * user's state is not changed, the existing NPSession is returned
     * directly <p/> If the user's sign-in type changed, a new NPSession
     * with the new account's state is created.
     * 
     * @return NPSession
     */
    synchronized NPSession getNPSession() {
        boolean requiredCreateSession = false;
        if (mNPSession == null) {
            requiredCreateSession = true;
        } else {
            // Checks whether the current sign-in type differs from the one
            // the NPSession was created with.
            AccountMgr accMgr = AccountMgr.create(mContext, mServiceCoverage);
            // If the account manager cannot be created or the session's sign-in type cannot be
            // read, the existing session is kept.
            if (accMgr != null) { // Prevent Null pointer.
                int signinType = accMgr.getSigninType();
                int[] currentType = new int[1];
                VUError result = mNPSession.getSigninType(currentType);
                if (VUError.SUCCESS.equals(result) == true) {

                    // Recreate whenever the account's sign-in type differs from the one the
                    // session was created with.
                    if (signinType != currentType[0]) {
                        // Changed.
                        requiredCreateSession = true;
                    } else {
                        requiredCreateSession = false;
                    }

                    // 2: PSN sign-in, 4: guest user
                    if (signinType == 2 && currentType[0] == 4) {
                        // This case overrides the plain comparison above: a guest session for a
                        // PSN account is kept only when force guest mode applies.
                        if (mNPSession.isForceGuestMode(
                                VUConfig.getInstance(mContext),
                                DrmInfoRetriever.getInstanceForMarlin()
                                        .getDuid()) == true) {
                            // NPSession is in GUEST mode.
                            // It may happen for "force guest mode" setting.
                            requiredCreateSession = false;
                        } else {
                            // PSN mode expected, but is in the guest mode. NP
                            // session
                            // must be recreated.
                            requiredCreateSession = true;
                        }
                    }
                }
            }
        }
        if (requiredCreateSession) {
            // Replace the old instance with a new one.
            mNPSession = createNPSession();
        }
        return mNPSession;
    }

    private NPSession createNPSession() {
        VUConfig config = VUConfig.getInstance(mContext);
        String consoleId = DrmInfoRetriever.getInstanceForMarlin().getDuid();
        AccountMgr accountMgr = AccountMgr.create(mContext, mServiceCoverage);
        boolean isOwner = UserManagerWrapper.isOwner(mContext);
        NPSession session = NPSession.create(mContext, config, consoleId,
                accountMgr, isOwner);
        return session;
    }

    /**
     * Fills the given list with the supported countries.
     * 
     * @return VUError
     */
    VUError getSupportedCountries(List<String> target) {
        // Not synchronized; it does not touch the held session.
        String npEnv = VUConfig.getInstance(mContext).getNpEnv();
        return mServiceCoverage.getSupportedCountries(mContext, target, npEnv);
    }

    /**
     * Releases NPSession instance.
     * 
     * @param instance NPSesssion instance that was used and is now released.
     */
    synchronized void release(NPSession instance) {
        if (mNPSession == null) {
            return;
        }
        // Only the currently held session is cleared, so releasing a stale instance that was
        // already replaced keeps the newer one.
        if (mNPSession.equals(instance)) {
            // This instance is nullified beforehand
            mNPSession = null;
        }
    }

    /**
     * Releases the held NPSession.
     */
    synchronized void release() {
        // Clears unconditionally; the next getNPSession creates a new session.
        mNPSession = null;
    }
}
