/*
 * Fixes a ViewableMediaSkuThinInfoTLV to the video thin SKU tag and answers isVideo true and
 * isComics false, so callers can branch on the kind.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * Video variant of {@link ViewableMediaSkuThinInfoTLV}.
 */
public class VideoSkuThinInfoTLV extends ViewableMediaSkuThinInfoTLV {

    public VideoSkuThinInfoTLV() {
        super(Tag.VIDEO_SKU_THIN_INFO_TLV);
    }

    public VideoSkuThinInfoTLV(Tag tag) {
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
