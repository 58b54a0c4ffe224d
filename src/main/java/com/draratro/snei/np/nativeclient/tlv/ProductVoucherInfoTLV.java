package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * ProductVoucherInfoTLV
 *
 */
public class ProductVoucherInfoTLV extends TLV {

    /**
     * voucherSkuViewInfo
     */
    private ListTLV voucherSkuViewInfo = null;

    public ProductVoucherInfoTLV() {
        this(Tag.PRODUCT_VOUCHER_INFO_TLV);
    }

    /**
     * Constructor
     *
     * @param tag
     *            TLV tag
     */
    public ProductVoucherInfoTLV(final Tag tag) {
        super(tag);
    }

    /**
     *
     * @return voucher sku view info list
     */
    public ListTLV getVoucherSkuInfoList() {
        return voucherSkuViewInfo;
    }

    /**
     * This is an alias of getVoucherSkuInfoList; both return the same list.
     */
    public ListTLV getVoucherSkuViewInfo() {
        return this.getVoucherSkuInfoList();
    }

    /**
     * unpack
     *
     * @return value returned by TLV#pack
     * @throws NativeClientException
     *             if something happened
     */
    @Override
    public int pack(final byte[] bytes) throws NativeClientException {
        // There are no fixed fields, so the list TLV starts directly after the 4-byte header, and
        // it is required.
        int result = super.pack(bytes);

        // list follows the TLV header
        TLVParser parser = new TLVParser(bytes, 4, super.protocolVersion);
        voucherSkuViewInfo = (ListTLV) parser.getInstance(Tag.LIST);

        return result;
    }

    /**
     * String representation of ProductVoucherInfoTLV
     *
     * @return String representation of ProductVoucherInfoTLV
     */
    @Override
    public String toTlvString(final int level) {
        StringBuilder sb = super.toTlvHeaderString(level);
        String indent = super.getIndentStr(level);
        int l = level + 1;

        // Call this only after pack, because the list is dereferenced here.
        sb.append(indent).append(
                "voucherSkuViewInfoList:" + voucherSkuViewInfo.toTlvString(l)
                + "\n");

        return sb.toString();
    }

}
