/*
 * Defines the request that lists users for a console. The console is named by an id and its type,
 * the list starts at a given position, and it can be filtered by console type and activation type.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "getUsersByCnsl.action". No caller reads the response body.
 */
public class GetUsersFromConsoleID extends APIBase {

    /**
     * @param client
     */
    public GetUsersFromConsoleID (NativeClient client) {
        super(client, "getUsersByCnsl.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param consoleIdType  console id type
     * @param consoleId      console id
     * @param startPosition  start position
     * @param consoleType    console type
     * @param activationType activation type
     */
    public void setParams (String consoleIdType, String consoleId, String startPosition, ConsoleType consoleType, ActivationType activationType) {
        // A null enum leaves its key out.
        params.put("consoleIdType", consoleIdType);
        // The three string fields have no null check, so they are put on every call.
        params.put("consoleId", consoleId);
        params.put("startPosition", startPosition);
        // The enums are sent as the strings their getType returns, so the value sent comes from
        // ConsoleType and ActivationType and not from the constant name.
        if (consoleType != null) {
            params.put("consoleType", consoleType.getType());
        }
        if (activationType != null) {
            params.put("activationType", activationType.getType());
        }
    }
}
