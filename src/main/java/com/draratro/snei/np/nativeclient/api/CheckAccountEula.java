/*
 * Posts the account language to the checkAccountEula action and shows the raw reply as hex, either
 * in the debug log or to a given writer.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintWriter;

public class CheckAccountEula extends APIBase {

    /**
     * @param client
     */
    public CheckAccountEula (NativeClient client) {
        super(client, "checkAccountEula.action");
    }
    /**
     * 
     * @param language
     */
    public void setParams (String language) {
        // Stored under "account.language"; a later call replaces the earlier value.
        params.put ("account.language", language);
    }
    public void printResult() throws NativeClientException {
        this.printDebug (BinaryUtil.toHexStringForDebug(this.response));
    }
    public void printResult(PrintWriter pw) throws NativeClientException {
        pw.println(BinaryUtil.toHexStringForDebug(this.response));
    }
    /**
     * Leaves params untouched, so execute posts whatever was set before, possibly nothing.
     */
    public void setParams(){}
    
}
