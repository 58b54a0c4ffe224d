/*
 * Wraps the shared NpAccountAPI instance so that each read, write or delete of the stored user and
 * guest accounts binds the account service first, runs the API call, and then may release the
 * binding. Binding has two modes. In the synchronous mode it blocks until the service is bound or
 * a timeout passes. In the asynchronous mode it registers the ServiceConnection monitor as a
 * listener and returns at once. The mode and monitor set through setAsyncMonitor decide which path
 * initAccMgr and release take. Passing releaseAtOnce false lets a caller chain several calls on
 * one binding and release once at the end. Caught failures are rethrown only after that release.
 */
package com.draratro.snei.vu.common.settingmanager;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Looper;
import android.util.Log;

import com.draratro.snei.np.android.account.GuestAccountInfo;
import com.draratro.snei.np.android.account.NpAccountAPI;
import com.draratro.snei.np.android.account.UserAccountInfo;
import com.draratro.snei.np.android.account.exception.AccountManagerException;

public class SolsSettingsAccountManagerAccessor {
    
    /**
     * True selects the blocking bind in initAccMgr and the matching release path. It is read and
     * written under the object lock.
     */
    private boolean          mSyncProc = true;
    /**
     * Listener registered with the API for asynchronous binding. It may be null when only the
     * synchronous mode is used.
     */
    private ServiceConnection    mMonitor  = null;
    
    public SolsSettingsAccountManagerAccessor() {
        
        // Defaults to synchronous binding with no listener.
        this(true, null);
    }
    
    public SolsSettingsAccountManagerAccessor(boolean isSynchronous, ServiceConnection monitor) {

        setAsyncMonitor(isSynchronous, monitor);
    }
    
    /**
     * If the mode changes between initAccMgr and release, release takes the other mode's path, so
     * change it only while nothing is bound.
     */
    public synchronized void setAsyncMonitor(boolean isSynchronous, ServiceConnection monitor) {

        mSyncProc = isSynchronous;
        mMonitor  = monitor;
    }
    
    public UserAccountInfo getUserInfo(Context context) throws AccountManagerException {

        return getUserInfo(context, true);
    }
    
    public UserAccountInfo getUserInfo(Context context, boolean releaseAtOnce) throws AccountManagerException {
        
        // This only writes a log line; the blocking call still runs on the main thread.
        if (isMainLooper()) warnLog("getUserInfo called from Main Thread");
        
        UserAccountInfo ret = null;
        AccountManagerException exp = null;

        NpAccountAPI npManager = getAccMgrInstance();
        try {
            // Binds first; if binding throws, the registered check is skipped and ret stays null.
            initAccMgr(context);
            // When no user account is registered, the method returns null rather than throwing.
            if (npManager.isUserAccountRegistered()) {
                ret = npManager.getUserAccount();                    
            } 
        } catch (AccountManagerException e) {
            errorLog("getUserInfo() error: reason=" + e.getReasonCode());
            // A new exception with the same reason code is kept aside so the release below still
            // runs before it is thrown.
            exp = new AccountManagerException(e.getReasonCode());
        }
        
        // Release happens on both success and failure, so a caller passing true never leaves the
        // service bound.
        if (releaseAtOnce) {
            release(context);
        }
        
        if (exp != null) {
            throw exp;
        }
        
        return ret;
    }
    
    public GuestAccountInfo getGuestInfo(Context context) throws AccountManagerException {
        
        return getGuestInfo(context, true);
    }
    
    public GuestAccountInfo getGuestInfo(Context context, boolean releaseAtOnce) throws AccountManagerException {
        
        if (isMainLooper()) warnLog("getGuestInfo called from Main Thread");
        
        GuestAccountInfo ret = null;
        AccountManagerException exp = null;

        NpAccountAPI npManager = getAccMgrInstance();
        try {
            initAccMgr(context);
            // Returns null, not an exception, when no guest account is registered.
            if (npManager.isGuestAccountRegistered()) {
                ret = npManager.getGuestAccount();
            } 
        } catch (AccountManagerException e) {
            errorLog("getGuestInfo() error: reason=" + e.getReasonCode());
            exp = new AccountManagerException(e.getReasonCode());
        }
        
        if (releaseAtOnce) {
            release(context);
        }        
        
        if (exp != null) {
            throw exp;
        }
        
        return ret;
    }
    
    public void updateUserInfo(Context context, UserAccountInfo userInfo, boolean isSavePw) throws AccountManagerException {
        
        updateUserInfo(context, userInfo, isSavePw, true);
    }

    public void updateUserInfo(Context context, UserAccountInfo userInfo, boolean isSavePw, boolean releaseAtOnce) throws AccountManagerException {
        
        if (isMainLooper()) warnLog("updateUserInfo called from Main Thread");
        
        AccountManagerException exp = null;
        
        NpAccountAPI npManager = getAccMgrInstance();
        try {
            initAccMgr(context);
            // Blanks the password on the caller's own object, so after the call userInfo no longer
            // holds it when isSavePw is false.
            if (isSavePw == false) {
                userInfo.setPassword("");
            }
            npManager.addUserAccount(userInfo);
        } catch (AccountManagerException e) {
            errorLog("updateUserInfo() error: reason=" + e.getReasonCode());
            exp = new AccountManagerException(e.getReasonCode());
        }
        
        if (releaseAtOnce) {
            release(context);
        }        
        
        if (exp != null) {
            throw exp;
        }
    }

    public void updateGuestInfo(Context context, GuestAccountInfo guestInfo) throws AccountManagerException {
        
        updateGuestInfo(context, guestInfo, true);
    }

    public void updateGuestInfo(Context context, GuestAccountInfo guestInfo, boolean releaseAtOnce) throws AccountManagerException {
        
        if (isMainLooper()) warnLog("updateGuestInfo called from Main Thread");
        
        AccountManagerException exp = null;
        
        NpAccountAPI npManager = getAccMgrInstance();
        try {
            initAccMgr(context);
            npManager.addGuestAccount(guestInfo);
        } catch (AccountManagerException e) {
            errorLog("updateGuestInfo() error: reason=" + e.getReasonCode());
            exp = new AccountManagerException(e.getReasonCode());
        }

        if (releaseAtOnce) {
            release(context);
        }        
        
        if (exp != null) {
            throw exp;
        }
    }

    /**
     * Binds once and passes false to both deletes so they share that binding, then always
     * releases. The guest is removed only when the user removal reported success, and any failure
     * yields false. The deletes called are the overridable two-argument methods, so a subclass's
     * versions run here.
     */
    public boolean deleteAccountInfo(Context context) {

        if (isMainLooper()) warnLog("deleteAccountInfo called from Main Thread");

        boolean ret = false;

        try {
            initAccMgr(context);

            ret = deleteUserAccount(context, false);
            if (ret) {
                ret = deleteGuestAccount(context, false);
            }
        } catch (AccountManagerException e) {
            errorLog("deleteAccountInfo() error: reason=" + e.getReasonCode());
        }

        release(context);

        return (ret);
    }

    public boolean deleteUserAccount(Context context) {
        
        return deleteUserAccount(context, true);
    }
    
    public boolean deleteUserAccount(Context context, boolean releaseAtOnce) {
        
        if (isMainLooper()) warnLog("deleteUserAccount called from Main Thread");
        
        // Starts true and turns false only when the API throws; errors are logged and never
        // thrown.
        boolean ret = true;

        try {
            NpAccountAPI npManager = getAccMgrInstance();
            initAccMgr(context);
            npManager.removeUserAccount();
        } catch (AccountManagerException e) {
            errorLog("deleteUserAccount() error: reason=" + e.getReasonCode());
            ret = false;
        }

        if (releaseAtOnce) {
            release(context);
        }        
        
        return (ret);
    }

    public boolean deleteGuestAccount(Context context) {
        
        return deleteGuestAccount(context, true);
    }
    
    public boolean deleteGuestAccount(Context context, boolean releaseAtOnce) {
        
        if (isMainLooper()) warnLog("deleteGuestAccount called from Main Thread");

        boolean ret = true;

        try {
            NpAccountAPI npManager = getAccMgrInstance();
            initAccMgr(context);
            npManager.removeGuestAccount();
        } catch (AccountManagerException e) {
            errorLog("deleteGuestAccount() error: reason=" + e.getReasonCode());
            ret = false;
        }

        if (releaseAtOnce) {
            release(context);
        }
        
        return (ret);
    }
    
    /**
     * Chooses the path by the mode current at release time, not the mode that was used when
     * binding.
     */
    public synchronized void release(Context context) {
        
        if (mSyncProc) {
            releaseForSyncInit(context);
        } else {
            releaseForAsyncInit(context);
        }
    }
    
    public void checkForUpdate(Context context) throws AccountManagerException {
        
        checkForUpdate(context, true);
    }

    /**
     * Succeeds only when the API reports the expected capability and no update flag. Any other
     * outcome surfaces as an AccountManagerException after release.
     */
    public void checkForUpdate(Context context, boolean releaseAtOnce) throws AccountManagerException {

        if (isMainLooper()) warnLog("checkForUpdate called from Main Thread");

        // This is called before the try, so a bind failure propagates directly and the release
        // below is not reached.
        initAccMgr(context);

        AccountManagerException exp = null;
        
        try {
            int putMask = 7;
    
            // get NpAccountAPI instance
            NpAccountAPI npManager  = getAccMgrInstance();
            // check update with NpAccountAPI
            int         result      = npManager.checkForUpdateWithCapability(putMask);
            // Passes only when the low four bits equal 1 and no bit covered by 0xF000F000 is set.
            // For result 0x11, putResult is 1 and valResult is 0, so no exception follows. For
            // 0x1001, valResult is 0x1000 and the exception is prepared.
            int         putResult   =   result & 0x000F;
            int         valResult   =   result & 0xF000F000;
            
            if (putResult != 1
                || valResult != 0) {
                
                warnLog("checkForUpdateWithCapability() needs update: " +
                        "result=" + result + ", " +
                        "capability=" + putResult + ", " +
                        "update=" + valResult);
                
                // Reported through the same exception type, so callers handle it like any API
                // failure, and only after release.
                exp = new AccountManagerException(-2013200382);
            }
        } catch (AccountManagerException e) {
            errorLog("checkForUpdateWithCapability() error: reason=" + e.getReasonCode());
            exp = new AccountManagerException(e.getReasonCode());
        }
        
        if (releaseAtOnce) {
            release(context);
        }

        if (exp != null) {
            throw exp;
        }
    }
    
    /**
     * Every operation calls this before using the API. It is synchronized so that two threads on
     * this instance cannot both see the API uninitialized and bind twice.
     */
    public synchronized void initAccMgr(Context context)  throws AccountManagerException {
        
        if (mSyncProc) {
            initAccMgrSync(context);
        } else {
            initAccMgrAsync(context);
        }
    }
    
    protected synchronized void initAccMgrSync(Context context) throws AccountManagerException {
        
        NpAccountAPI npManager = getAccMgrInstance();
        // Skips binding when the API already reports itself initialized, so nested calls with
        // releaseAtOnce false reuse one binding.
        if (npManager.isInitialized(true) == false) {
            npManager.initialize(context);
            // Blocks up to getSynchronousTimeoutValue for the connection. On timeout the
            // half-started binding is released before throwing, so the next call starts again from
            // scratch.
            boolean result = npManager.waitForBoundService(getSynchronousTimeoutValue());
            if (result == false) {
                npManager.release(context);
                throw new AccountManagerException(-2013134845);
            }
        }
    }
    
    protected synchronized void initAccMgrAsync(Context context) throws AccountManagerException {
        
        NpAccountAPI npManager = getAccMgrInstance();
        if (npManager.isInitialized(true) == false) {
            // Removing before adding keeps the monitor registered only once, even if an earlier
            // async init was never released.
            npManager.removeServiceConnectionListener(mMonitor);
            npManager.addServiceConnectionListener(mMonitor);
            // Unlike the synchronous path, this does not wait for the binding before returning.
            npManager.initialize(context);
        }
    }
    
    protected synchronized void releaseForAsyncInit(Context context) {
        
        NpAccountAPI npManager = getAccMgrInstance();
        // Release is skipped when the API is not initialized, but the listener is removed either
        // way.
        if (npManager.isInitialized(true)) {
            try {
                npManager.release(context);
            } catch (AccountManagerException e) {
                errorLog("release() error: reason=" + e.getReasonCode());
            } catch (IllegalArgumentException e){
                errorLog("async release failed: " + e.toString());
            }
        }
        npManager.removeServiceConnectionListener(mMonitor);
    }
    
    protected synchronized void releaseForSyncInit(Context context) {
        
        NpAccountAPI npManager = getAccMgrInstance();
        // Same as the async release, except that listeners are left untouched.
        if (npManager.isInitialized(true)) {
            try {
                npManager.release(context);
            } catch (AccountManagerException e) {
                errorLog("release() error: reason=" + e.getReasonCode());
            } catch (IllegalArgumentException e) {
                errorLog("sync release failed: " + e.toString());
            }
        }
    }
    
    protected synchronized boolean isSyncProcess() {
        
        return (mSyncProc);
    }
    
    protected synchronized ServiceConnection getMonitor() {
        
        return (mMonitor);
    }
    
    protected NpAccountAPI getAccMgrInstance() {
        
        return (NpAccountAPI.INSTANCE);
    }
    
    /**
     * Timeout passed to waitForBoundService; subclasses may override it.
     */
    protected int getSynchronousTimeoutValue() {
        
        return (4000);
    }
    
    /**
     * True when called on the main thread. It is used only to emit warnings.
     */
    protected boolean isMainLooper() {
        
        return Looper.myLooper() == Looper.getMainLooper();
    }

    protected void debugLog(String msg) {

        printLog(Log.DEBUG, msg);
    }
    
    protected void errorLog(String msg) {

        printLog(Log.ERROR, msg);
    }
    
    protected void warnLog(String msg) {

        printLog(Log.WARN, msg);
    }
    
    protected void printLog(int priority, String msg) {

        // All messages share the tag SOLS and carry the runtime class name, so calls made through
        // a subclass log that subclass's name.
        Log.println(priority, "SOLS", getClass().getSimpleName() + ": " + msg);
    }
}
