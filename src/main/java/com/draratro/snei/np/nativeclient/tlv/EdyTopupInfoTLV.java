/*
 * Decodes a top-up result made of two 4-byte amounts, a 17-byte receipt id and a nested payment
 * URL string TLV, and prints them as indented text. pack reads the fixed fields from offset 4 and
 * hands the rest to a TLVParser. toTlvString needs pack to have run first because it dereferences
 * the payment URL.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class EdyTopupInfoTLV extends TLV {
    /** total amount length */
    public static final int TOTAL_AMOUNT_LENGTH = 4;
    /** wallet balance after topup length */
    public static final int WALLET_BALANCE_AFTER_TOPUP_LENGTH = 4;
    /** receipt id length */
    public static final int RECEIPT_ID_LENGTH = 17;

    /** total amount */
    private long totalAmount = 0;
    /** wallet balance after topup */
    private long walletBalanceAfterTopup = 0;
    /** receipt id */
    private String receiptId = null;
    /** paymentUrl */
    private StringTLV paymentUrl = null;

    public EdyTopupInfoTLV() {
        super(Tag.EDY_TOPUP_INFO_TLV);
    }

    /**
     * Allows the same layout to be decoded under another tag.
     */
    public EdyTopupInfoTLV(Tag tag) {
        super(tag);
    }

    public StringTLV getPaymentUrl() {
        return paymentUrl;
    }

    /**
     * @return the receiptId
     */
    public String getReceiptId() {
        return receiptId;
    }

    /**
     * @return the totalAmount
     */
    public long getTotalAmount() {
        return totalAmount;
    }

    /**
     * @return the walletBalanceAfterTopup
     */
    public long getWalletBalanceAfterTopup() {
        return walletBalanceAfterTopup;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.draratro.snei.np.nativeclient.tlv.TLV#pack(byte[])
     */
    @Override
    public int pack(byte[] buf) throws NativeClientException {
        // Offsets: totalAmount 4 to 7, walletBalanceAfterTopup 8 to 11, receiptId 12 to 28, so the
        // parser starts at 29.
        int result = super.pack(buf);
        // Fields start at byte offset 4 of the buffer
        int pos = 4;

        this.totalAmount = BinaryUtil.getUInt32(buf, pos);
        pos += TOTAL_AMOUNT_LENGTH;

        this.walletBalanceAfterTopup = BinaryUtil.getUInt32(buf, pos);
        pos += WALLET_BALANCE_AFTER_TOPUP_LENGTH;

        this.receiptId = super.createString(buf, pos, RECEIPT_ID_LENGTH);
        pos += RECEIPT_ID_LENGTH;

        TLVParser parser = new TLVParser(buf, pos, super.protocolVersion);
        // The payment URL is required here, fetched with getInstance rather than
        // getOptionalInstance.
        this.paymentUrl = (StringTLV) parser.getInstance(Tag.PAYMENT_URL_TLV);

        return result;
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * com.draratro.snei.np.nativeclient.tlv.TLV#toTlvString(int)
     */
    @Override
    public String toTlvString(int nestLevel) {
        // The payment URL child is indented one level deeper through nestLevel + 1, and the lines
        // above keep the incoming level.
        StringBuilder result = super.toTlvHeaderString(nestLevel);
        String space = super.getIndentStr(nestLevel);

        result.append(space).append("TotalAmount:" + this.totalAmount + "\n");
        result.append(space).append(
                "WalletBalanceAfterTopup:       " + this.walletBalanceAfterTopup
                        + "\n");
        result.append(space).append("ReceiptId:" + this.receiptId + "\n");
        result.append(space).append("PaymentUrl:          "
                + this.paymentUrl.toTlvString(nestLevel + 1) + "\n");

        return result.toString();
    }

}
