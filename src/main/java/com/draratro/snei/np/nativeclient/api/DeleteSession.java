/*
 * Request object for deleting the session; it sets no parameters of its own, only the action name.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "delSess.action". Has no setParams; NativeSessionMgr ignores the response body.
 */
public class DeleteSession extends APIBase {

    /**
     * @param client
     */
    public DeleteSession (NativeClient client) {
        super(client, "delSess.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }
}
