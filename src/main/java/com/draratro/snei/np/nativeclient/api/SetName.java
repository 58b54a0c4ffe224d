/*
 * Defines the request that updates the account name fields: the first and last name, their ASCII
 * forms, and the gender.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "setName.action". No caller reads the response body.
 */
public class SetName extends APIBase {

    /**
     * @param client
     */
    public SetName (NativeClient client) {
        // Fixed action name for every name update.
        super(client, "setName.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param firstName      first name
     * @param lastName       last name
     * @param firstNameASCII first name in ASCII
     * @param lastNameASCII  last name in ASCII
     * @param gender         gender
     */
    public void setParams (String firstName, String lastName, String firstNameASCII, String lastNameASCII, String gender) {
        // The fields follow NameInfoTLV, which GetName returns.
        params.put("account.firstName", firstName);
        // All five keys are put on every call with no null check, so a caller changing only the
        // first name still passes values for the other four.
        params.put("account.lastName", lastName);
        params.put("account.firstNameASCII", firstNameASCII);
        params.put("account.lastNameASCII", lastNameASCII);
        params.put("account.gender", gender);
    }
}
