/*
 * Fixes a ViewableMediaSkuEntitlementInfoTLV to the video entitlement tag and answers isVideo true
 * and isComics false, so callers can branch on the kind of media.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * Video variant of {@link ViewableMediaSkuEntitlementInfoTLV}.
 */
public class VideoSkuEntitlementInfoTLV extends ViewableMediaSkuEntitlementInfoTLV {

    public VideoSkuEntitlementInfoTLV() {
        super(Tag.VIDEO_SKU_ENTITLEMENT_INFO_TLV);
    }

    public VideoSkuEntitlementInfoTLV(Tag tag) {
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
