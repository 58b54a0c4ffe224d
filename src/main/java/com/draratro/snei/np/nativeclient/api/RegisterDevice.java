/*
 * Defines the device registration request, which sends the console id, device id, EPRI id, DRM
 * domain id and ticket in one setParams call.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "regDev.action". No caller reads the response body.
 */
public class RegisterDevice extends APIBase {

    /**
     * @param client
     */
    public RegisterDevice (NativeClient client) {
        // Fixed action name for every registration.
        super(client, "regDev.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param consoleId   console id
     * @param deviceId    device id
     * @param epriId      device EPRI id
     * @param drmDomainId DRM domain id
     * @param ticket      ticket
     */
    public void setParams (String consoleId, String deviceId, String epriId, String drmDomainId, String ticket) {
        // All five are put without any null check, unlike the optional fields of Purchase.
        params.put("consoleId", consoleId);
        params.put("deviceId", deviceId);
        params.put("epriId", epriId);
        params.put("drmDomainId", drmDomainId);
        params.put("ticket", ticket);
    }
}
