/*
 * Fixes a ViewableMediaSkuDetailedInfoTLV to the video detailed-info tag and answers isVideo true
 * and isComics false, so callers can branch on the kind.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * Video variant of {@link ViewableMediaSkuDetailedInfoTLV}.
 */
public class VideoSkuDetailedInfoTLV extends ViewableMediaSkuDetailedInfoTLV {

    public VideoSkuDetailedInfoTLV() {
        super(Tag.VIDEO_SKU_DETAILED_INFO_TLV);
    }

    public VideoSkuDetailedInfoTLV(Tag tag) {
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
