/*
 * Reads the sign-in type from the current session and reports it as an int through the callback
 * sender, checking cancellation before and after the read.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.np.NPSession;

/**
 * GetSigninTypeTask
 */
class GetSigninTypeTask extends BaseTask {

    private final CallbackSender mCallbackSender;
    private final NPSessionHolder mNPSessionHolder;

    /**
     * constructor
     * 
     * @param callbackSender CallbackSender
     * @param npSessionHolder NPSessionHolder
     */
    GetSigninTypeTask(CallbackSender callbackSender, NPSessionHolder npSessionHolder) {
        if (callbackSender == null || npSessionHolder == null) {
            throw new IllegalArgumentException("CallbackSender or npSessionHolder is null");
        }
        mCallbackSender = callbackSender;
        mNPSessionHolder = npSessionHolder;
    }

    @Override
    void runTask(TaskStatus taskStatus, int requestId) {
        if (taskStatus.isCancelled()) {
            // Cancelled before starting: report CANCELED with type 0.
            mCallbackSender.notifyGetSigninType(VUError.CANCELED, requestId, 0);
            return;
        }

        // One-element array used as an out parameter, so getSigninType can return an error code
        // and fill in the type.
        int[] ret = new int[1];
        VUError result = VUError.SUCCESS;
        NPSession session = mNPSessionHolder.getNPSession();
        if (session == null) {
            result = NPSession.getErrorCode();
            // 0 is the type reported on failure and on cancellation.
            ret[0] = 0;
            Logger.e("Create session failed: "+result);
        } else {
            // The session's own error code becomes the result, with ret[0] left as the session set
            // it.
            result = session.getSigninType(ret);
        }

        if (taskStatus.isCancelled()) {
            result = VUError.CANCELED;
            ret[0] = 0;
        }
        mCallbackSender.notifyGetSigninType(result, requestId, ret[0]);
    }

}
