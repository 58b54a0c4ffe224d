/*
 * Request object for master account authentication. The constructor fixes the action name,
 * setParams stores the login name, password and service entity in the inherited params, and
 * printResult logs the response.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "authMaster.action". No caller reads the response body.
 */
public class AuthenticateMasterAccount extends APIBase {

    /**
     * @param client
     */
    public AuthenticateMasterAccount (NativeClient client) {
        super(client, "authMaster.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param username      master account login name
     * @param password      master account password
     * @param serviceEntity service entity, or null
     */
    public void setParams (String username, String password, String serviceEntity) {
        // The two-argument facade passes null for serviceEntity, like authLevel for Authenticate.
        params.put("username", username);
        params.put("password", password);
        // Put unconditionally, so the key exists in params even when the facade passes null.
        params.put("serviceEntity", serviceEntity);
    }
}
