/*
 * Request object for deregistering a device. The constructor fixes the action name, and setParams
 * stores the console, EPRI and DRM domain ids, the ticket and the device type as strings in the
 * inherited params.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "deregDev.action". No caller reads the response body.
 */
public class DeregisterDevice extends APIBase {

    /**
     * @param client
     */
    public DeregisterDevice (NativeClient client) {
        super(client, "deregDev.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param consoleId   console id
     * @param epriId      device EPRI id
     * @param drmDomainId DRM domain id
     * @param ticket      ticket
     * @param deviceType  device type
     */
    public void setParams (String consoleId, String epriId, String drmDomainId, String ticket, String deviceType) {
        // All five values are put as given, with no null or empty checks.
        params.put("consoleId", consoleId);
        params.put("epriId", epriId);
        params.put("drmDomainId", drmDomainId);
        params.put("ticket", ticket);
        params.put("deviceType", deviceType);
    }
}
