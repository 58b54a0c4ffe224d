/*
 * Holds no fixed fields. pack hands everything after the header to a TLVParser and keeps the
 * product id, which must be present, and an optional content URL.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * The digital copy that a voucher SKU of type 6 brings with it.
 * <pre>
 *     BonusDigitalCopyInfoTLV
 *         +--productIdTLV     + // StringTLV PRODUCT_ID_TLV
 *         +--contentUrlTLV    + // StringTLV CONTENT_LINK_URL_TLV / optional
 * </pre>
 */
public class BonusDigitalCopyInfoTLV extends TLV {

    private StringTLV productIdTLV;
    private StringTLV contentUrlTLV;

    public BonusDigitalCopyInfoTLV() {
        this(Tag.BONUS_DIGITALCOPY_TLV);
    }

    public BonusDigitalCopyInfoTLV(Tag tag) {
        super(tag);
    }

    @Override
    public int pack(byte[] byteBuf) throws NativeClientException {
        int length = super.pack(byteBuf);
        // TLVParser sets protocolVersion on this object before it calls pack, so nested TLVs are
        // read with the same version.
        TLVParser parser = new TLVParser(byteBuf, HEADER_SIZE, protocolVersion);
        productIdTLV = (StringTLV) parser.getInstance(Tag.PRODUCT_ID_TLV);
        contentUrlTLV = (StringTLV) parser.getOptionalInstance(Tag.CONTENT_LINK_URL_TLV);
        return length;
    }

    @Override
    public String toTlvString(int indent) {
        StringBuilder sb = super.toTlvHeaderString(indent);
        // Relies on a successful pack, since only then is productIdTLV non-null.
        sb.append(productIdTLV.toTlvString(indent + 1));
        if (contentUrlTLV != null) {
            sb.append(contentUrlTLV.toTlvString(indent + 1));
        }
        return sb.toString();
    }
}
