/*
 * Fixes a VoucherSkuViewableMediaSubInfoTLV to the video voucher tag and answers isVideo true and
 * isComics false, so callers can branch on the kind of media.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * Video variant of {@link VoucherSkuViewableMediaSubInfoTLV}.
 */
public class VoucherSkuVideoSubInfoTLV extends VoucherSkuViewableMediaSubInfoTLV {

    public VoucherSkuVideoSubInfoTLV() {
        super(Tag.VOUCHER_SKU_VIDEO_SUB_INFO_TLV);
    }

    public VoucherSkuVideoSubInfoTLV(Tag tag) {
        super(tag);
    }

    @Override
    public boolean isComics() {
        return false;
    }

    @Override
    public boolean isVideo() {
        return true;
    }
}
