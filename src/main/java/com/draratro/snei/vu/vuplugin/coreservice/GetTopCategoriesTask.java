/*
 * Fetches the top-category list through the held NP session's presentation manager and reports the
 * outcome through CallbackSender. runTask checks for cancellation before any work and again after
 * it, so a cancel that arrives during the request still yields CANCELED with a null list. A
 * missing session reports NPSession's own error code. A null list from the manager is reported as
 * a network-connection error.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.np.NPSession;
import com.draratro.snei.vu.vuplugin.coreservice.nsx.NSXMgr;

import java.util.List;

/**
 * GetTopCategoriesTask runs Task({@code runTask()}) 
 * and sends a task-result via {@link CallbackSender}:{@code notifyGetTopCategories()}.
 */
class GetTopCategoriesTask extends BaseTask {

    private final CallbackSender mCallbackSender;
    private final NPSessionHolder mNPSessionHolder;

    GetTopCategoriesTask(CallbackSender callbackSender,
            NPSessionHolder npSessionHolder) {
        // Rejecting nulls here lets runTask use both fields without further checks.
        if ((callbackSender == null) || (npSessionHolder == null)) {
            throw new IllegalArgumentException("args cannot be null");
        }
        mCallbackSender = callbackSender;
        mNPSessionHolder = npSessionHolder;
    }

    @Override
    void runTask(TaskStatus taskStatus, int taskid) {
        if (taskStatus.isCancelled()) {
            mCallbackSender.notifyGetTopCategories(VUError.CANCELED, taskid,
                    null);
            return;
        }

        VUError result = VUError.SUCCESS;
        List<String> list = null;

        // The holder may create or replace the session here, so this call can be slow. Null means
        // creation failed, and the static NPSession.getErrorCode supplies the reason.
        NPSession session = mNPSessionHolder.getNPSession();
        if (session == null) {
            result = NPSession.getErrorCode();
            Logger.e("Create session failed: " + result);
        } else {
            list = getTopCategories(session);
            if (list == null) {
                result = VUError.ERROR_NETWORK_CONNECTION;
            }
        }

        // This check overrides any earlier result, success included, and drops the list, so a
        // cancelled task never delivers data.
        if (taskStatus.isCancelled()) {
            result = VUError.CANCELED;
            list = null;
        }

        mCallbackSender.notifyGetTopCategories(result, taskid, list);
    }

    /* Gets top-categories via NSXManager#PRESENTATION. */
    private List<String> getTopCategories(NPSession session) {
        List<String> ret = null;
        // When no presentation manager exists, this returns null and runTask reports it the same
        // way as a failed fetch.
        NSXMgr nsxMgr = session.getNSXMgr(NPSession.NSXType.PRESENTATION);
        if (nsxMgr != null) {
            ret = nsxMgr.getTopCategories();
        }
        return ret;
    }
}
