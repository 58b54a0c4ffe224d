package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintWriter;

/**
 * <p>Wrapper for useEntlmt.action</p>
 */
public class UseEntitlement extends APIBase {

    /**
     * Create the UseEntitlement class
     * @param client The {@link NativeClient} object used to send the packet to the NP Service and receive the response
     */

    public UseEntitlement(final NativeClient client) {
        super (client, "useEntlmt.action");
    }

    /**
     * setParams
     * 
     * @param entitlementId
     *            entitlementId
     * @param count
     *            use count
     */
    public void setParams(String entitlementId, String count) {
        params.put("entitlementId", entitlementId);
        // count is a String sent unchanged, and no numeric check is made here.
        params.put("count", count);
    }

    public void printResult() throws NativeClientException {
        printDebug(BinaryUtil.toHexStringForDebug(response));
    }

    /**
     * Handy method when a PrintWriter is preferred for logging
     * @param writer PrintWriter will be using when printing messages
     * @throws NativeClientException
     */
    public void printResult(PrintWriter writer) throws NativeClientException {
        // This writes the same hex dump to the given writer instead of through printDebug. The
        // writer is not flushed here.
        writer.println(BinaryUtil.toHexStringForDebug(response));
    }
}
