/*
 * Request for the crSessExpTicket action. setParams sends the version, ticket, console id, service
 * entity and an esn value. The reply is shown only as a hex dump, to the debug log or to a given
 * writer.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintWriter;

public class CreateSessionByExpiredTicket extends APIBase {

    /**
     * @param client
     */
    public CreateSessionByExpiredTicket (NativeClient client) {
        super(client, "crSessExpTicket.action");
    }
    public void setParams (String version, String ticket, String consoleId, String serviceEntity, String esn) {
        // Version is parsed by execute as an integer and applied to the client; a non-numeric
        // value is ignored there.
        params.put ("version", version);
        params.put ("ticket", ticket);
        params.put ("consoleId", consoleId);
        params.put ("serviceEntity", serviceEntity);
        params.put ("esn", esn);
    }    

    public void printResult() throws NativeClientException {
        this.printDebug (BinaryUtil.toHexStringForDebug(this.response));
    }

    public void printResult(PrintWriter pw) throws NativeClientException {
        pw.println(BinaryUtil.toHexStringForDebug(this.response));
    }
}
