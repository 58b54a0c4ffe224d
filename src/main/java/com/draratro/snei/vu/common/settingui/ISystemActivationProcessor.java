package com.draratro.snei.vu.common.settingui;

import com.draratro.snei.vu.common.actiontokendownloader.ATDLerConsoleInfo;
import com.draratro.snei.vu.common.sessionmanager.SessionError;

/**
 * Runs a system activation in stages and reports each stage to an ActivationProcessorListener.
 * Stage callbacks carry a success flag. Error callbacks carry an error code and a flag saying
 * whether the failure came from a session-based API or whether it can be retried. onComplete
 * reports the overall outcome. The password passed to createUserSession is final only within that
 * method's own parameter list, so implementations are not bound by it.
 */
public interface ISystemActivationProcessor {
    
    ////////////////////////////////////////////////////////////////////
    //  ActivationProcessorListener interface
    ////////////////////////////////////////////////////////////////////

    /**
     * Interface for listening callbacks of the activation process
     */
    public interface ActivationProcessorListener {

        /**
         * called after authentication is done.
         * @param isValidSystemActivationIntent If authentication is passed, true.
         * otherwise, false.
         */
        public void onAuthenticationDone(boolean isValidSystemActivationIntent);
        
        /**
         * called after user session creation is done.
         * @param success true if the user session was created.
         */
        public void onCreateUserSession(boolean success);
        
        /**
         * callback that indicates native errors. 
         */
        public void onNativeAPIError(int errorCode, boolean sessionBasedAPI);
        
        /**
         * callback that indicates session manager error
         */
        public void onSessionManagerError(SessionError errorCode, String userSessionId, boolean sessionBasedAPI);

        /**
         * callback that indicates action token error
         */
        public void onActionTokenDLError(int errorCode, ATDLerConsoleInfo info, boolean retriable);
        
        /**
         * callback that indicates DRM error
         */
        public void onDRMProcessingError(int errorCode, boolean retriable);
        
        /**
         * callback that indicates completion of activation process
         */
        public void onComplete(boolean success);
    
    }

    ////////////////////////////////////////////////////////////////////
    //  ISystemActivationProcessor interface
    ////////////////////////////////////////////////////////////////////

    /**
     * start process.
     */
    public void startProcessing();   

    /**
     * authenticate with the given credentials.
     */
    public void authenticate(String userName, String password);

    /**
     * create userSession.
     */
    public void createUserSession(final String password);
    
    /**
     * sets whether activation is forced.
     */
    public void setForceActivate(boolean forceActivate);
    
}
