/*
 * Decodes a payment method record from a byte array. After the base TLV handling, it reads a
 * 17-byte fixed-width ID string just past the 4-byte header. A TLVParser placed after that ID then
 * reads two nested string TLVs: the name, then the image URL. The getters return null until pack
 * has run. toTlvString calls into both nested TLVs, so it relies on pack having set them.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * PaymentMethodTLV
 *
 */
public class PaymentMethodTLV extends TLV {
    /**
     * Width in bytes of the fixed ID field, so the nested TLVs start at offset 4 + 17 = 21.
     */
    public static final int PAYMENT_METHOD_ID_LENGTH = 17;
    private String paymentMethodId = null;
    private StringTLV paymentMethodName = null;
    private StringTLV imageUrl = null;

    /**
     * Constructor
     */
    public PaymentMethodTLV() {
        super(Tag.PAYMENT_METHOD);
    }

    /**
     * Constructor
     *
     * @param tag
     */
    public PaymentMethodTLV(final Tag tag) {
        super(tag);
    }

    public StringTLV getImageUrlTLV() {
        return imageUrl;
    }

    /**
     * @return PaymentMethodId
     */
    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    /**
     * @return PaymentMethodName
     */
    public StringTLV getPaymentMethodName() {
        return paymentMethodName;
    }

    /**
     * @see com.draratro.snei.np.nativeclient.tlv.TLV#pack(byte[])
     * @return value returned by TLV#pack
     */
    @Override
    public int pack(final byte[] bytes) throws NativeClientException {
        int result = super.pack(bytes);
        // fields follow the TLV header
        int index = 4;
        paymentMethodId = super.createString(bytes, index, PAYMENT_METHOD_ID_LENGTH);
        index += PAYMENT_METHOD_ID_LENGTH;

        TLVParser parser = new TLVParser(bytes, index, super.protocolVersion);
        // Name is requested before image URL, matching the order this code expects the two tags to
        // follow the ID in the bytes.
        paymentMethodName = (StringTLV) parser.getInstance(Tag.PAYMENT_METHOD_NAME);
        imageUrl = (StringTLV) parser.getInstance(Tag.IMAGE_URL_TLV);
        return result;
    }

    /**
     * String representation of PaymentMethodTLV
     *
     * @return String representation of PaymentMethodTLV
     */
    @Override
    public String toTlvString(final int level) {
        StringBuilder sb = super.toTlvHeaderString(level);
        String indent = super.getIndentStr(level);
        // Nested TLVs are rendered one level deeper than this record's own fields.
        int l = level + 1;

        sb.append(indent).append(
                "paymentMethodId:   " + paymentMethodId + "\n");
        sb.append(indent).append(
                "paymentMethodName: " + paymentMethodName.toTlvString(l)
                + "\n");
        sb.append(indent).append(
                "ImageUrl:          " + imageUrl.toTlvString(l) + "\n");
        return sb.toString();
    }
}
