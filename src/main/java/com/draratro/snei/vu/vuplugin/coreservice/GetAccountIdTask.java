/*
 * Reports the account ID of the NP session through the callback, making one try with no retry. A
 * cancel seen before starting reports CANCELED with a null ID; if no session can be obtained, the
 * error code comes from NPSession and the ID is null.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.np.NPSession;

/**
 * Task class to get account id.
 */
class GetAccountIdTask extends BaseTask {
    private final CallbackSender mCallbackSender;
    private final NPSessionHolder mNPSessionHolder;

    /**
     * Constructor.
     * @param callbackSender CallbackSender instance of library.
     * @param npSessionHolder NPSessionHolder instance of library.
     */
    GetAccountIdTask(CallbackSender callbackSender, NPSessionHolder npSessionHolder) {
        if (callbackSender == null || npSessionHolder == null) {
            throw new IllegalArgumentException("CallbackSender or npSessionHolder is null");
        }

        mCallbackSender = callbackSender;
        mNPSessionHolder = npSessionHolder;
    }

    /**
     * Exactly one notifyGetAccountId call is made on every path, so the caller always gets one
     * reply for this taskId.
     */
    @Override
    void runTask(TaskStatus taskStatus, int taskId) {
        VUError result = VUError.SUCCESS;
        String accountId = null;
        if (taskStatus.isCancelled()) {
            mCallbackSender.notifyGetAccountId(VUError.CANCELED, taskId, null);
        } else {
            NPSession npSession = mNPSessionHolder.getNPSession();
            if (npSession == null) {
                result = NPSession.getErrorCode();
                Logger.e("Create session failed: " + result);
            } else {
                accountId = npSession.getAccountId();
            }
            mCallbackSender.notifyGetAccountId(result, taskId, accountId);
        }
    }
}
