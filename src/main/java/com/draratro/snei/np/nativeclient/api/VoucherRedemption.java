/*
 * Defines the voucher redemption request, which sends the voucher code, PIN, payment method id and
 * partner id; VoucherRedemptionPreview sends the same fields except the partner id.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "redeemVoucher.action". No caller reads the response body.
 */
public class VoucherRedemption extends APIBase {

    /**
     * @param client
     */
    public VoucherRedemption (NativeClient client) {
        // Fixed action name, separate from the preview action.
        super(client, "redeemVoucher.action");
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
     * @param partnerId       partner id
     */
    public void setParams (String voucherCode, String pin, String paymentMethodId, String partnerId) {
        params.put("voucherCode", voucherCode);
        // Unlike Purchase, the PIN is put even when null.
        params.put("pin", pin);
        params.put("paymentMethodId", paymentMethodId);
        params.put("partnerId", partnerId);
    }
}
