/*
 * Fixes a VoucherSkuViewableMediaSubInfoTLV to the comic voucher tag and answers isComics true and
 * isVideo false, so callers can branch on the kind of media.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * Comic variant of {@link VoucherSkuViewableMediaSubInfoTLV}.
 */
public class VoucherSkuComicSubInfoTLV extends VoucherSkuViewableMediaSubInfoTLV {

    public VoucherSkuComicSubInfoTLV() {
        super(Tag.VOUCHER_SKU_COMIC_SUB_INFO_TLV);
    }

    public VoucherSkuComicSubInfoTLV(Tag tag) {
        super(tag);
    }

    @Override
    public boolean isComics() {
        return true;
    }

    @Override
    public boolean isVideo() {
        return false;
    }
}
