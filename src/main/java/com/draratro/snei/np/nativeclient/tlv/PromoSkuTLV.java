/*
 * Decodes a promotional SKU reference made of two fixed-width strings: a 57-byte SKU ID at offset
 * 4, then a 49-byte product ID. No nested TLVs follow, so no TLVParser is used. Both IDs stay null
 * until pack runs.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * PromoSkuTLV
 *
 */

public class PromoSkuTLV extends TLV {

    private static final int PROMO_PRODUCT_ID_LENGTH = 49;
    private static final int PROMO_SKU_ID_LENGTH = 57;

    private String skuId;
    private String productId;

    public PromoSkuTLV() {
        super(Tag.PROMO_SKU_TLV);
    }

    public PromoSkuTLV(final Tag tag) {
        super(tag);
    }

    /**
     * @return productId
     */
    public String getProductId() {
        return productId;
    }

    /**
     * @return skuId
     */
    public String getSkuId() {
        return skuId;
    }

    /**
     * @see com.draratro.snei.np.nativeclient.tlv.TLV#pack(byte[])
     * @return value returned by checkTagAndLength
     */
    @Override
    public int pack(final byte[] bytes) throws NativeClientException {
        // Keeps the buffer and validates it through checkTagAndLength instead of super.pack; that
        // check's return value becomes this method's result.
        this.bytes = bytes;
        int result = super.checkTagAndLength(bytes);
        // fields follow the TLV header
        int index = 4;

        skuId = super.createString(bytes, index, PROMO_SKU_ID_LENGTH);
        index += PROMO_SKU_ID_LENGTH;
        // The product ID starts right after the SKU ID, at 4 + 57 = 61, and spans bytes 61 through
        // 109.
        productId = super.createString(bytes, index, PROMO_PRODUCT_ID_LENGTH);

        return result;
    }

    /**
     * String representation of PromoSkuTLV
     *
     * @return String representation of PromoSkuTLV
     */
    @Override
    public String toTlvString(final int level) {
        StringBuilder sb = super.toTlvHeaderString(level);
        String indent = super.getIndentStr(level);

        sb.append(indent).append(
                "skuId:        " + skuId + "\n");
        sb.append(indent).append(
                "productId:        " + productId + "\n");
        return sb.toString();
    }

}
