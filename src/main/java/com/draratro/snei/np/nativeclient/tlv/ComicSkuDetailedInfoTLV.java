/*
 * Parses exactly as the viewable-media SKU detailed info under the comic tag, and reports itself
 * as comic rather than video.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * Comic variant of {@link ViewableMediaSkuDetailedInfoTLV}.
 */
public class ComicSkuDetailedInfoTLV extends ViewableMediaSkuDetailedInfoTLV {

    public ComicSkuDetailedInfoTLV() {
        super(Tag.COMIC_SKU_DETAILED_INFO_TLV);
    }

    public ComicSkuDetailedInfoTLV(Tag tag) {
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
