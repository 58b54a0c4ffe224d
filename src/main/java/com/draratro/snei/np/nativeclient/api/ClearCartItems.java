/*
 * Request for the clearCart action. It has no setParams, so execute posts an empty map unless
 * params is filled elsewhere, and the reply is shown only as a hex dump.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintWriter;

public class ClearCartItems extends APIBase {

    /**
     * @param client
     */
    public ClearCartItems (NativeClient client) {
        super(client, "clearCart.action");
    }
    public void printResult() throws NativeClientException {
        // Uses the base hex-dump helper: the same text as the PrintWriter overload, but sent to
        // the debug log.
        this.printDebug ();
    }
    public void printResult(PrintWriter pw) throws NativeClientException {
        pw.println(BinaryUtil.toHexStringForDebug(this.response));
    }
    
}
