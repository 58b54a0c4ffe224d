/*
 * Fetches ad banner metadata for one request and reports it through the callback sender. runTask
 * takes a session from the shared holder, asks the session's banner manager for the list and sends
 * one notification per run, checking cancellation before and after the work.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.np.NPSession;
import com.draratro.snei.vu.vuplugin.coreservice.nsx.NSXMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * GetAdBannersTask
 */
class GetAdBannersTask extends BaseTask {

    private final CallbackSender mCallbackSender;
    private final NPSessionHolder mNPSessionHolder;

    /**
     * constructor
     * 
     * @param callbackSender
     * @param npSessionHolder
     */
    GetAdBannersTask(CallbackSender callbackSender, NPSessionHolder npSessionHolder) {
        if (callbackSender == null || npSessionHolder == null) {
            throw new IllegalArgumentException("args cannot be null");
        }
        mCallbackSender = callbackSender;
        mNPSessionHolder = npSessionHolder;
    }

    @Override
    void runTask(TaskStatus taskStatus, int requestId) {
        // Cancelled before starting: report CANCELED with no list and skip the session lookup.
        if (taskStatus.isCancelled()) {
            mCallbackSender.notifyGetAdBanners(VUError.CANCELED, requestId, null);
            return;
        }

        VUError result = VUError.SUCCESS;
        List<VUMetadata> list = new ArrayList<VUMetadata>();
        NPSession session = mNPSessionHolder.getNPSession();
        if (session == null) {
            result = NPSession.getErrorCode();
            Logger.e("Create session failed: "+result);
        } else {
            list = getAdBanners(session);
            // A null list, whether the banner manager is missing or its fetch returned null, is
            // reported as a network connection error.
            if (list == null) result = VUError.ERROR_NETWORK_CONNECTION;
        }

        // Late cancellation overrides any result and drops the list.
        if (taskStatus.isCancelled()) {
            result = VUError.CANCELED;
            list = null;
        }
        mCallbackSender.notifyGetAdBanners(result, requestId, list);
    }

    private List<VUMetadata> getAdBanners(NPSession session) {
        // Stays null when the session has no banner manager.
        List<VUMetadata> ret = null;
        NSXMgr nsxMgr = session.getNSXMgr(NPSession.NSXType.BANNER);
        if (nsxMgr != null) {
            ret = nsxMgr.getAdBanners();
        }
        return ret;
    }
}
