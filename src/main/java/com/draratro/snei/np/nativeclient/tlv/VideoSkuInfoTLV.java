/*
 * Fixes a ViewableMediaSkuInfoTLV to the video SKU tag and answers isVideo true and isComics
 * false, so callers can branch on the kind.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * Video variant of {@link ViewableMediaSkuInfoTLV}.
 */
public class VideoSkuInfoTLV extends ViewableMediaSkuInfoTLV {

    public VideoSkuInfoTLV() {
        super(Tag.VIDEO_SKU_INFO_TLV);
    }

    public VideoSkuInfoTLV(Tag tag) {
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
