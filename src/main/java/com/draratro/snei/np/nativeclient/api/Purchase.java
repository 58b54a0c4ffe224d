/*
 * Defines the purchase request. Its two setParams overloads build the same fields, except that the
 * five-argument form may also add a PIN. quickPurchase and cpData are the only fields put on every
 * call.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "purchase.action". CommerceUtilPurchaseTask reads the optional Tag.SPENDING_LIMIT_TLV;
 * when it is present the purchase counts as over the spending limit.
 */
public class Purchase extends APIBase {

    /**
     * @param client
     */
    public Purchase (NativeClient client) {
        // Fixed purchase action; nothing here checks the response for the spending limit tag.
        super(client, "purchase.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param password        password, sent only if not null
     * @param quickPurchase   quick purchase flag
     * @param cpData          extra purchase data
     * @param autoDepositFlag auto deposit flag, sent only if not null
     */
    public void setParams (String password, String quickPurchase, String cpData, String autoDepositFlag) {
        // CommerceUtilPurchaseTask passes (password, "true", "", "false"). As in PurchasePreview,
        // password and autoDepositFlag are left out when null.
        if (password != null) {
            // With a null password, only quickPurchase, cpData and a non-null autoDepositFlag are
            // put; for arguments (null, "true", "", "false") that is three keys.
            params.put("password", password);
        }
        // quickPurchase and cpData have no null check, so a null value is put like any other.
        params.put("quickPurchase", quickPurchase);
        params.put("cpData", cpData);
        if (autoDepositFlag != null) {
            params.put("autoDepositFlag", autoDepositFlag);
        }
    }

    /**
     * Set parameters
     * @param password        password, sent only if not null
     * @param quickPurchase   quick purchase flag
     * @param cpData          extra purchase data
     * @param autoDepositFlag auto deposit flag, sent only if not null
     * @param pin             PIN, sent only if not null
     */
    public void setParams (String password, String quickPurchase, String cpData, String autoDepositFlag, String pin) {
        // Same as the four-argument form plus the pin, which is left out when null.
        if (password != null) {
            params.put("password", password);
        }
        if (pin != null) {
            // The pin is put right after the password and before the fields both overloads share;
            // with all five arguments non-null, five keys are put.
            params.put("pin", pin);
        }
        params.put("quickPurchase", quickPurchase);
        params.put("cpData", cpData);
        if (autoDepositFlag != null) {
            params.put("autoDepositFlag", autoDepositFlag);
        }
    }
}
