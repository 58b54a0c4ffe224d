/*
 * Defines the event log request, which reports a download status for a content id together with
 * action data and a store type.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "postEvtLog.action". StoreClientBrowseRetriever ignores the response body.
 */
public class PostEventLog extends APIBase {

    /**
     * @param client
     */
    public PostEventLog (NativeClient client) {
        // Fixed action name for every event posted.
        super(client, "postEvtLog.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param downloadStatus download status
     * @param contentId      content id
     * @param actionData     action data, or null
     * @param storeType      store type id
     */
    public void setParams (String downloadStatus, String contentId, String actionData, String storeType) {
        // StoreClientBrowseRetriever passes (download status as a decimal string, contentId, null, storeType).
        params.put("downloadStatus", downloadStatus);
        // Unlike Purchase, no key is skipped on null, so a null actionData is still put under its
        // key.
        params.put("contentId", contentId);
        params.put("actionData", actionData);
        params.put("storeType", storeType);
    }
}
