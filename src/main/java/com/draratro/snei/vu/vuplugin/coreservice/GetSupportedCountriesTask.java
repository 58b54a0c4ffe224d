/*
 * Fetches the supported country list from the session holder directly, without opening a session
 * here, and reports it through the callback sender.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import com.draratro.snei.vu.vuplugin.VUError;

import java.util.ArrayList;
import java.util.List;

/**
 * GetSupportedCountriesTask
 */
class GetSupportedCountriesTask extends BaseTask {

    private final CallbackSender mCallbackSender;
    private final NPSessionHolder mNPSessionHolder;

    /**
     * Constructor
     * 
     * @param callbackSender
     * @param npSessionHolder
     */
    GetSupportedCountriesTask(CallbackSender callbackSender, NPSessionHolder npSessionHolder) {
        if (callbackSender == null || npSessionHolder == null) {
            throw new IllegalArgumentException("CallbackSender or npSessionHolder is null");
        }
        mCallbackSender = callbackSender;
        mNPSessionHolder = npSessionHolder;
    }

    @Override
    void runTask(TaskStatus taskStatus, int requestId) {
        VUError e = VUError.SUCCESS;

        // Cancelled before starting: report CANCELED with no list.
        if (taskStatus.isCancelled()) {
            mCallbackSender.notifyGetSupportedCountries(VUError.CANCELED, requestId, null);
            return;
        }

        List<String> list = new ArrayList<String>();
        // The holder fills the list, and its error code is passed through unchanged.
        VUError result = mNPSessionHolder.getSupportedCountries(list);

        // Late cancellation overrides the result and drops the list.
        if (taskStatus.isCancelled()) {
            result = VUError.CANCELED;
            list = null;
        }
        mCallbackSender.notifyGetSupportedCountries(result, requestId, list);
    }
}
