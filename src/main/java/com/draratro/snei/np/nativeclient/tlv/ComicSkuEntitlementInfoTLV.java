/*
 * Parses exactly as the viewable-media SKU entitlement info under its comic tag, and answers
 * isComics true and isVideo false.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * Comic variant of {@link ViewableMediaSkuEntitlementInfoTLV}.
 */
public class ComicSkuEntitlementInfoTLV extends ViewableMediaSkuEntitlementInfoTLV {

    public ComicSkuEntitlementInfoTLV() {
        super(Tag.COMIC_SKU_ENTITLEMENT_INFO_TLV);
    }

    public ComicSkuEntitlementInfoTLV(Tag tag) {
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
