/*
 * Reads the sign-in id from the current session and reports it through the callback sender,
 * checking cancellation before and after the read.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.np.NPSession;

/**
 * GetSigninIdTask
 */
class GetSigninIdTask extends BaseTask {

    private final CallbackSender mCallbackSender;
    private final NPSessionHolder mNPSessionHolder;

    /**
     * constructor
     * 
     * @param callbackSender
     * @param npSessionHolder
     */
    GetSigninIdTask(CallbackSender callbackSender, NPSessionHolder npSessionHolder) {
        if (callbackSender == null || npSessionHolder == null) {
            throw new IllegalArgumentException("CallbackSender or npSessionHolder is null");
        }
        mCallbackSender = callbackSender;
        mNPSessionHolder = npSessionHolder;
    }

    @Override
    void runTask(TaskStatus taskStatus, int requestId) {
        // Cancelled before starting: report CANCELED with a null id.
        if (taskStatus.isCancelled()) {
            mCallbackSender.notifyGetSigninId(VUError.CANCELED, requestId, null);
            return;
        }

        String ret = null;
        VUError result = VUError.SUCCESS;
        NPSession session = mNPSessionHolder.getNPSession();
        // Without a session the id stays null, and the error code from NPSession is reported.
        if (session == null) {
            result = NPSession.getErrorCode();
            Logger.e("Create session failed: "+result);
        } else {
            // The result stays SUCCESS whatever the session returns, including null.
            ret = session.getSigninId();
        }

        // Late cancellation replaces the id with null.
        if (taskStatus.isCancelled()) {
            result = VUError.CANCELED;
            ret = null;
        }
        mCallbackSender.notifyGetSigninId(result, requestId, ret);
    }

}
