package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Verifies the master billing information.<br/>
 * 
 */
public class VerifyMasterBillingInfo extends APIBase {

    /**
     * Every instance is built for the "verifyMasterBill.action" name; setParams supplies the only
     * per-call input.
     */
    public VerifyMasterBillingInfo(NativeClient nativeClient) {
        super(nativeClient, "verifyMasterBill.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // The response is not parsed here; its raw bytes are printed as hex for debugging.
        printDebug(BinaryUtil.toHexStringForDebug(response));
    }

    /**
     * Sets the request parameters related master billing information verification. <br>
     * Optional values are only sent when they are not null.<br>
     * 
     * @param paymentMethodId
     *            The payment method ID.
     * 
     * @param holderName
     *            The card holder name.
     * @param cardNumber
     *            The card number.
     * 
     * @param startYear
     *            Optional. The start year of the card.
     * @param startMonth
     *            Optional. The start month of the card.
     * @param expireYear
     *            The expiration year of the card.
     * @param expireMonth
     *            The expiration month of the card.
     * @param securityCode
     *            Optional. The security code of the card.
     * @param address1
     *            The address information.
     * @param address2
     *            Optional. The address information.
     * @param address3
     *            Optional. The address information.
     * @param city
     *            Optional. The address information.
     * @param province
     *            Optional. The address information.
     * @param postalCode
     *            Optional. The address information.
     * 
     * @param issueNumber
     *            Optional. The issue number of the card.
     * @param save
     *            Indicate whether the new creditcard will be saved or not.
     */
    public void setParams(final String paymentMethodId,
            final String holderName, final String cardNumber,

            final String startYear, final String startMonth,

            final String expireYear, final String expireMonth,

            final String securityCode, final String address1,

            final String address2, final String address3, final String city,

            final String province, final String postalCode, final String issueNumber,

            final boolean save) {

        // Required fields are put with no null check, so whatever the caller passes is stored
        // under its key.
        params.put("creditCard.paymentMethodId", paymentMethodId);
        params.put("creditCard.holderName", holderName);
        params.put("creditCard.cardNumber", cardNumber);

        // Optional fields are left out entirely when null; an empty string is still put and sent.
        if (startYear != null) {
            params.put("creditCard.startYear", startYear);
        }

        if (startMonth != null) {
            params.put("creditCard.startMonth", startMonth);
        }

        params.put("creditCard.expireYear", expireYear);
        params.put("creditCard.expireMonth", expireMonth);
        if (securityCode != null) {
            params.put("creditCard.securityCode", securityCode);
        }

        params.put("creditCard.address.address1", address1);
        if (address2 != null) {
            params.put("creditCard.address.address2", address2);
        }
        if (address3 != null) {
            params.put("creditCard.address.address3", address3);
        }
        if (city != null) {
            params.put("creditCard.address.city", city);
        }
        if (province != null) {
            params.put("creditCard.address.province", province);
        }
        if (postalCode != null) {
            params.put("creditCard.address.postalCode", postalCode);
        }
        if (issueNumber != null) {
            params.put("creditCard.address.issueNumber", issueNumber);
        }

        // Always sent, as the literal text "true" or "false".
        params.put("save", save ? "true" : "false");
    }
}
