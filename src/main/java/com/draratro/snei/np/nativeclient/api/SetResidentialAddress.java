package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * <p>Wrapper for setResAddr.action</p>
 */
public class SetResidentialAddress extends APIBase {

    /**
     * Create the SetResidentialAddress class
     * @param client The {@link NativeClient} object used to send the packet to the NP Service and receive the response
     */

    public SetResidentialAddress(final NativeClient client) {
        super (client, "setResAddr.action");
    }

    /**
     * setParams
     * 
     * @param address1
     *            address1
     * @param address2
     *            address2
     * @param address3
     *            address3
     * @param city
     *            city
     * @param province
     *            province
     * @param postalCode
     *            postalCode
     */
    public void setParams(String address1, String address2, String address3, String city, String province, String postalCode) {
        // address1 is always put, even when null. Each later field is put only when non-null, so a
        // null leaves that key out of the request instead of sending it.
        params.put("account.address.address1", address1);
        if (address2 != null) {
            params.put("account.address.address2", address2);
        }
        if (address3 != null) {
            params.put("account.address.address3", address3);
        }
        if (city != null) {
            params.put("account.address.city", city);
        }
        if (province != null) {
            params.put("account.address.province", province);
        }
        if (postalCode != null) {
            params.put("account.address.postalCode", postalCode);
        }
    }

    public void printResult() throws NativeClientException {
        // This prints the raw response as hex only.
        printDebug(BinaryUtil.toHexStringForDebug(response));
    }
}
