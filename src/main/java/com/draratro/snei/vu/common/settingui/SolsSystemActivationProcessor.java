/*
 * Drives device activation or deactivation for a signed-in account on background threads, and
 * reports each outcome through ActivationProcessorListener. A caller first runs createUserSession
 * or authenticate, which opens a store session and keeps its NativeClient. startProcessing then
 * uses that client to fetch an encrypted password, downloads an action token file with it, and
 * hands the file to one of two DRM paths. The DrmManagerClient path submits the token with
 * processDrmInfo and blocks on event and info callbacks. The MediaDrm path passes the token as a
 * hex string to SolsSystemActivatorWithMarlinDrm and gets its result asynchronously. A failing
 * step reports through the listener and stops the chain.
 */
package com.draratro.snei.vu.common.settingui;

import android.app.Activity;
import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmInfo;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmInfoStatus;
import android.drm.DrmManagerClient;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.api.GetEncryptedPassword;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.vu.common.AccountIdConverter;
import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.actiontokendownloader.ATDLerActionTokenDownloader;
import com.draratro.snei.vu.common.actiontokendownloader.ATDLerException;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.common.sessionmanager.SessionError;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.concurrent.CountDownLatch;

public class SolsSystemActivationProcessor implements ISystemActivationProcessor {

    private ActivationProcessorListener mListener;
    private NativeClient mNativeClient;

    /**
     * Set from the saved settings by doCreateUserSession, not from any method argument, and later
     * used as the sign-in ID for the action token download.
     */
    private String mSigninId = null;

    private Activity mActivity;
    private DrmManagerClient mDrmMgrClient = null;
    private SolsSystemActivatorWithMarlinDrm mActivatorwithMarlinDrm = null;
    private ATDLerActionTokenDownloader mAtDownloader = null;

    /**
     * Passed as the overwrite flag when activating and ignored for deactivation; it is read when
     * the DRM step runs, so set it before startProcessing.
     */
    private boolean mIsForceActivate = false;
    /**
     * True selects activation and false deactivation for the whole run; it is fixed by the
     * constructor and passed back in every listener call.
     */
    private boolean mActivate;

    private String mActionTokenFilePath;
    /**
     * Set by the DrmManagerClient info listener and read after processDrmInfo, always under this
     * object's monitor.
     */
    private boolean mIsRegisteredByAnotherAccount = false;

    private static final String MIMETYPE_FOR_DRMINFO =
        "application/vnd.marlin.drm.actiontoken+xml";
    private static final String IS_OVERWRITE_ALLOWED = "is_overwrite_allowed";
    /**
     * Result code reported to onDRMProcessingError when the device is already registered to
     * another account, from either DRM path.
     */
    public static final int ALREADY_ACTIVATED_BY_ANOTHER_ACCOUNT = 3;
    public static final int ERROR_NATIVE_API_UNKNOWN_ERROR =
        NativeServerSpec.UNKNOWN_ERROR.getCode();
    public static final int ERROR_NATIVE_API_SESSION_EXPIRED =
        NativeServerSpec.SESSION_EXPIRED.getCode();

    private SolsSystemActivationProcessor() {}

    public SolsSystemActivationProcessor(
            Activity aActivity, ActivationProcessorListener aListener, boolean aActivate) {
        mActivate = aActivate;
        mListener = aListener;
        // Without an Activity, mActivity and the token path stay null, and startProcessing then
        // returns at once.
        if (aActivity != null) {
            mActivity = aActivity;
            mActionTokenFilePath =
                aActivity.getApplicationInfo().dataDir + "/actiontoken.xml";
        }
    }

    @Override
    public void setForceActivate(boolean aIsForceActivate) {
        mIsForceActivate = aIsForceActivate;
    }

    /**
     * Runs the session setup on a new thread; on success the caller's listener receives
     * onCreateUserSession with the activation mode.
     */
    @Override
    public void createUserSession(final String aPassword) {
        Thread processThread = new Thread(new Runnable() {

            @Override
            public void run() {
                InternalCreateUserSessionListener listener =
                    new InternalCreateUserSessionListener() {
                        @Override
                        public void onCreateUserSession(boolean aIsActivate) {
                            mListener.onCreateUserSession(mActivate);
                        }
                };
                // mSigninId may still be null here; doCreateUserSession reads the ID from settings
                // and does not use this argument.
                doCreateUserSession(listener, mSigninId, aPassword);
            }
        });
        processThread.start();
    }

    /**
     * Opens a user session and keeps the store session's NativeClient, which getEncryptedPassword
     * needs later. Session failures go to onSessionManagerError together with the password, and a
     * missing manager or a missing store session both report UNKNOWN_ERROR.
     */
    private void doCreateUserSession(InternalCreateUserSessionListener internalListener,
            String aSigninId, String aPassword) {
        NativeSessionMgr sessionMgr = NativeSessionMgr.getInstance();
        if (null != sessionMgr) {
            mSigninId = SolsSettingsMgr.getSignInID(mActivity);
            SessionError sessionErr =
                    sessionMgr.createUserSession(mActivity, mSigninId, aPassword, true);

            if (!sessionErr.equals(SessionError.SUCCESS)) {
                mListener.onSessionManagerError(sessionErr, aPassword, mActivate);
            } else {
                NativeSession session = sessionMgr.currentSession(NativeClient.ApiType.STORE);
                if (null != session) {
                    mNativeClient = session.getNativeClient();
                    internalListener.onCreateUserSession(mActivate);
                } else {
                    mListener.onSessionManagerError(
                            SessionError.UNKNOWN_ERROR, aPassword, mActivate);
                }
            }
        } else {
            mListener.onSessionManagerError(SessionError.UNKNOWN_ERROR, aPassword, mActivate);
        }
    }

    /**
     * The method is synchronized only while it starts the thread. Each step on the thread reports
     * its own error and returns null, which ends the chain without a second callback.
     */
    @Override
    public synchronized void startProcessing() {
        if (mActivity == null || mListener == null) {
            return;
        }
        Thread processThread = new Thread(new Runnable() {

            @Override
            public void run() {
                String encryptedPwd = getEncryptedPassword();
                if (encryptedPwd != null ) {
                    File actionTokenfile = getActionToken(encryptedPwd);
                    if (actionTokenfile != null) {
                        doSystemActivation(actionTokenfile);
                    }
                }
            }
        });
        processThread.start();
    }

    /**
     * Needs a NativeClient from an earlier successful session, or it reports
     * ERROR_NATIVE_API_UNKNOWN_ERROR. Server errors pass their own code, and any other exception,
     * such as a null TLV, maps to the unknown error code; each failure returns null.
     */
    private String getEncryptedPassword() {
        String encPassword = null;

        if (mNativeClient != null) {
            GetEncryptedPassword api = new GetEncryptedPassword(mNativeClient);
            try {
                api.execute();
                TLVParser parser = api.getParser();
                StringTLV epw = (StringTLV) parser.getInstance(Tag.ENCRYPED_PASSWORD_TLV);
                encPassword = epw.getValue();
            } catch (NativeServerException eNativeServer) {
                mListener.onNativeAPIError(eNativeServer.getCode(), mActivate);
            } catch (Exception e) {
                mListener.onNativeAPIError(ERROR_NATIVE_API_UNKNOWN_ERROR, mActivate);
            }
        } else {
            mListener.onNativeAPIError(ERROR_NATIVE_API_UNKNOWN_ERROR, mActivate);
        }

        return encPassword;
    }

    /**
     * Reuses one downloader per processor. On ATDLerException it reports the error code with the
     * downloader's registered-console info and returns null.
     */
    private File getActionToken(String aEncryptedPwd) {
        File actionTokenFile = null;

        if (null == mAtDownloader) {
            mAtDownloader = new ATDLerActionTokenDownloader();
        }

        // usage 1 = activate, 3 = deactivate
        int usage = 1;
        if (!mActivate) {
            usage = 3;
        }

        try {
            actionTokenFile = mAtDownloader.getActionToken(
                    usage, mSigninId, aEncryptedPwd, mActionTokenFilePath, null, mActivity);
        } catch (ATDLerException e) {
            mListener.onActionTokenDLError(
                    e.getErrorCode(), mAtDownloader.getRegisteredConsoleInfo(), mActivate);
        }

        return actionTokenFile;
    }

    /**
     * Chooses the backend for each run. With no MediaDrm configured for Marlin, it creates a
     * DrmManagerClient and registers the info listener before any request; otherwise it creates
     * the MediaDrm activator. The request itself runs on another thread.
     */
    private void doSystemActivation(final File aActionTokenFile) {

        if (SolsConfig.getMediaDrmForMarlin() == null) {
            synchronized(this) {
                mDrmMgrClient = createDrmManagerClient(mActivity);
                createOnInfoListener(aActionTokenFile);
            }
        } else {
            synchronized(this) {
                mActivatorwithMarlinDrm = createMarlinDrmActivator(mActivity);
            }
        }

        Thread processThread = new Thread(new Runnable() {

            @Override
            public void run() {
                processOnDrmFw(aActionTokenFile);
            }
        });
        processThread.start();
    }

    /**
     * Every info event wakes the thread in waitForOnInfo, but only the already-registered type
     * sets the flag; other info events just end the wait early with the flag still false.
     */
    private void createOnInfoListener(final File aActionTokenFile) {
        if (mDrmMgrClient != null) {
            mDrmMgrClient.setOnInfoListener(new DrmManagerClient.OnInfoListener() {
                @Override
                public void onInfo(DrmManagerClient client, DrmInfoEvent event) {
                    synchronized (SolsSystemActivationProcessor.this) {
                        if (DrmInfoEvent.TYPE_ALREADY_REGISTERED_BY_ANOTHER_ACCOUNT
                                    == event.getType()) {
                            mIsRegisteredByAnotherAccount = true;
                        }
                        SolsSystemActivationProcessor.this.notifyAll();
                    }
                }
            });
        }
    }

    private void processOnDrmFw(final File aActionTokenFile) {
        if (mActivate) {
            doActivate(aActionTokenFile, mIsForceActivate);
        } else {
            doDeactivate(aActionTokenFile);
        }
    }

    /**
     * Activation sends a registration request that carries the overwrite flag.
     */
    private void doActivate(File aActionTokenFile, boolean aIsActivateForce) {
        doProcessDrmInfo(aActionTokenFile,
                DrmInfoRequest.TYPE_REGISTRATION_INFO,
                true,
                aIsActivateForce);
    }

    /**
     * Deactivation sends an unregistration request with the force flag false, so no overwrite
     * entry is added to the DrmInfo.
     */
    private void doDeactivate(File aActionTokenFile) {
        doProcessDrmInfo(aActionTokenFile,
                DrmInfoRequest.TYPE_UNREGISTRATION_INFO,
                false);
    }

    private void doProcessDrmInfo(
            File aActionTokenFile, int aDrmInfoRequestType, boolean aIsActivate) {
        doProcessDrmInfo(aActionTokenFile, aDrmInfoRequestType, aIsActivate, false);
    }

    /**
     * Builds a DrmInfo from the token file path and the account ID in Marlin format, and submits
     * it to whichever backend doSystemActivation set up. A zero-length token file is reported as
     * STATUS_ERROR and no request is made.
     */
    private synchronized void doProcessDrmInfo(File aActionTokenFile,
                                               int aDrmInfoRequestType,
                                               boolean aIsActivate,
                                               boolean aIsActivateForce) {
        // Stays STATUS_ERROR unless a DRM event supplies a status, so a rejected request or an
        // error callback reports failure.
        int res = DrmInfoStatus.STATUS_ERROR;
        String accountID = SolsSettingsMgr.getAccountID(mActivity);
        if (aActionTokenFile.length() <= 0) {
            notifyDrmResultToClient(res);
            finalizeDrm();
        } else {
            String marlinFormatID = AccountIdConverter.toMarlinFormat(accountID);
            DrmInfo drmInfo = new DrmInfo(aDrmInfoRequestType,
                    aActionTokenFile.getAbsolutePath(), MIMETYPE_FOR_DRMINFO);

            if (aIsActivate) {
                drmInfo.put(IS_OVERWRITE_ALLOWED, Boolean.toString(aIsActivateForce));
            }
            drmInfo.put("account_id", marlinFormatID);

            if (null != mDrmMgrClient) {
                // Cleared before each request so a flag left by an earlier info event cannot mark
                // this result.
                mIsRegisteredByAnotherAccount = false;
                DrmEventHandler handler = new DrmEventHandler();
                mDrmMgrClient.setOnErrorListener(handler);
                mDrmMgrClient.setOnEventListener(handler);
                // The handler is attached before the request so its callback cannot arrive
                // unheard; if processDrmInfo does not return ERROR_NONE, the result stays
                // STATUS_ERROR.
                if (DrmManagerClient.ERROR_NONE == mDrmMgrClient.processDrmInfo(drmInfo)) {
                    // Blocks until an event or an error callback arrives; an error callback leaves
                    // the status null.
                    handler.waitForOnEvent();
                    DrmInfoStatus status = handler.getDrmInfoStatus();
                    if (status != null) {
                        res = status.statusCode;
                    }
                    if (DrmInfoStatus.STATUS_ERROR == res) {
                        SolsLog.e("SOLS",
                                (aIsActivate ? "Activate" : "Deactivate")
                                + " force=" + Boolean.toString(aIsActivateForce));
                    }
                    // Waits up to 4 seconds for an info event. For example, a STATUS_OK event
                    // followed by an already-registered info event yields
                    // ALREADY_ACTIVATED_BY_ANOTHER_ACCOUNT instead of success. An interrupted wait
                    // keeps the event's code.
                    if (waitForOnInfo() && mIsRegisteredByAnotherAccount) {
                        res = ALREADY_ACTIVATED_BY_ANOTHER_ACCOUNT;
                    }
                }
                notifyDrmResultToClient(res);
                // The client is released after each request on this path, so every run needs a
                // fresh one from doSystemActivation.
                finalizeDrm();
            } else if (mActivatorwithMarlinDrm != null) {
                // The MediaDrm path sends the token contents as a hex string and returns at once;
                // the result arrives later through the listener.
                final String convertedActionToken =
                        convertActionTokenFileToString(aActionTokenFile);
                SolsSystemActivatorWithMarlinDrm.MediaDrmActivationListener listener =
                        new SolsSystemActivatorWithMarlinDrm.MediaDrmActivationListener() {

                    @Override
                    public void onCompleteSystemActivate(int resultCode) {
                        if (DrmInfoStatus.STATUS_ERROR == resultCode) {
                            SolsLog.e("SOLS",
                                    (aIsActivate ? "Activate" : "Deactivate")
                                    + " force=" + Boolean.toString(aIsActivateForce));
                        }

                        notifyDrmResultToClient(resultCode);
                        // Drops the activator after its single use, under the same monitor that
                        // guards its creation.
                        synchronized(SolsSystemActivationProcessor.this) {
                            mActivatorwithMarlinDrm = null;
                        }
                    }
                };
                mActivatorwithMarlinDrm.activateSystem(
                        listener, convertedActionToken, marlinFormatID,
                        aIsActivate, aIsActivateForce);
            } else {
                SolsLog.e("SOLS", "Both DrmManagerClient and SolsSystemActivatorWithMarlinDrm are null!");
                notifyDrmResultToClient(DrmInfoStatus.STATUS_ERROR);
            }
        }
    }

    /**
     * Reads the file into a buffer sized to its length and renders the bytes as one signed
     * BigInteger in base 16. For example, bytes 0x3C 0x3F give 15423, which prints as "3c3f".
     * Returns null if the file cannot be opened or read.
     */
    private String convertActionTokenFileToString(File aActionTokenFile) {
        String convertedString = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(aActionTokenFile);
            outputStream = new ByteArrayOutputStream();

            byte[] data = new byte[(int) aActionTokenFile.length()];
            while ((inputStream.read(data)) != -1) {
                outputStream.write(data);
            }
            BigInteger value = new BigInteger(data);
            convertedString = value.toString(16);
        } catch (FileNotFoundException e) {
            SolsLog.e(getClass().getSimpleName() + ": " + e.getMessage());
        } catch (IOException e) {
            SolsLog.e(getClass().getSimpleName() + ": " + e.getMessage());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                SolsLog.e(getClass().getSimpleName() + ": " + e.getMessage());
            }
        }
        return convertedString;
    }

    /**
     * STATUS_OK maps to onComplete; any other code, including
     * ALREADY_ACTIVATED_BY_ANOTHER_ACCOUNT, goes to onDRMProcessingError with that code.
     */
    private void notifyDrmResultToClient(int aResult) {
        if (DrmInfoStatus.STATUS_OK == aResult) {
            mListener.onComplete(mActivate);
        } else {
            mListener.onDRMProcessingError(aResult ,mActivate);
        }
    }

    private void finalizeDrm() {
        if (null != mDrmMgrClient) {
            mDrmMgrClient.release();
        }
        mDrmMgrClient = null;
    }

    /**
     * Called from doProcessDrmInfo while it holds the monitor; wait releases the monitor so the
     * info listener can enter its synchronized block and notify. The wait is skipped if the flag
     * is already set. Returns false only when interrupted, so a timeout still returns true.
     */
    private synchronized boolean waitForOnInfo() {
        boolean ret = true;
        if(!mIsRegisteredByAnotherAccount) {
            try {
                wait(4000);
            } catch(InterruptedException e) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Turns the DrmManagerClient event and error callbacks into a blocking wait on a latch with a
     * count of one, so the first callback of either kind releases the waiter.
     */
    private static class DrmEventHandler
            implements DrmManagerClient.OnEventListener, DrmManagerClient.OnErrorListener {
        private static final int WAIT_COUNT = 1;
        private CountDownLatch mLatch = new CountDownLatch(WAIT_COUNT);
        private DrmInfoStatus mDrmInfoStatus = null;

        public DrmEventHandler() {
        }

        public DrmInfoStatus getDrmInfoStatus() {
            return mDrmInfoStatus;
        }

        /**
         * Waits with no timeout and ignores interruption; clearing the latch makes later calls
         * return at once.
         */
        public void waitForOnEvent() {
            if (mLatch != null) {
                try {
                    mLatch.await();
                } catch (InterruptedException e) {
                }
                mLatch = null;
            }
        }

        @Override
        public void onEvent(DrmManagerClient client, DrmEvent event) {
            // The status is stored before the count-down, so the waiter sees it once await
            // returns.
            mDrmInfoStatus = (DrmInfoStatus) event.getAttribute(DrmEvent.DRM_INFO_STATUS_OBJECT);
            mLatch.countDown();
        }

        @Override
        public void onError(DrmManagerClient client, DrmErrorEvent event) {
            mLatch.countDown();
        }
    }

    /**
     * Same session setup as createUserSession, but success is reported through
     * onAuthenticationDone.
     */
    @Override
    public void authenticate(final String aSigninId, final String aPassword) {
        Thread processThread = new Thread(new Runnable() {

            @Override
            public void run() {
                InternalCreateUserSessionListener listener =
                    new InternalCreateUserSessionListener() {
                        @Override
                        public void onCreateUserSession(boolean aIsActivate) {
                            mListener.onAuthenticationDone(aIsActivate);
                        }
                };
                doCreateUserSession(listener, mSigninId, aPassword);
            }
        });
        processThread.start();

    }

    /**
     * Protected so a subclass can supply its own DrmManagerClient.
     */
    protected DrmManagerClient createDrmManagerClient(Context context) {
        return new DrmManagerClient(context);
    }

    /**
     * Protected so a subclass can supply its own MediaDrm activator.
     */
    protected SolsSystemActivatorWithMarlinDrm createMarlinDrmActivator(Context context) {
        return new SolsSystemActivatorWithMarlinDrm(context);
    }

    interface InternalCreateUserSessionListener {
        void onCreateUserSession(boolean aIsActivate);
    }
}
