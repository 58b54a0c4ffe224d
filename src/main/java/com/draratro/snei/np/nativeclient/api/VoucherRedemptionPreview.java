/*
 * Defines the voucher redemption preview request, which has the same code, PIN and payment method
 * fields as VoucherRedemption but no partner id.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "redeemVoucherPrev.action". No caller reads the response body.
 */
public class VoucherRedemptionPreview extends APIBase {

    /**
     * @param client
     */
    public VoucherRedemptionPreview (NativeClient client) {
        // Fixed action name for every preview.
        super(client, "redeemVoucherPrev.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param voucherCode     voucher code
     * @param pin             PIN
     * @param paymentMethodId payment method id
     */
    public void setParams (String voucherCode, String pin, String paymentMethodId) {
        params.put("voucherCode", voucherCode);
        // All three keys are put on every call, so a null PIN is not left out as it is in
        // Purchase.
        params.put("pin", pin);
        params.put("paymentMethodId", paymentMethodId);
    }
}
