/*
 * Parses exactly as the viewable-media SKU info under the comic tag, and reports itself as comic
 * rather than video.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * Comic variant of {@link ViewableMediaSkuInfoTLV}.
 */
public class ComicSkuInfoTLV extends ViewableMediaSkuInfoTLV {

    public ComicSkuInfoTLV() {
        super(Tag.COMIC_SKU_INFO_TLV);
    }

    public ComicSkuInfoTLV(Tag tag) {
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
