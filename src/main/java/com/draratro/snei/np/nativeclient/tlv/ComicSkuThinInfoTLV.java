/*
 * Parses exactly as the viewable-media SKU thin info under the comic tag, and reports itself as
 * comic rather than video.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * Comic variant of {@link ViewableMediaSkuThinInfoTLV}.
 */
public class ComicSkuThinInfoTLV extends ViewableMediaSkuThinInfoTLV {

    public ComicSkuThinInfoTLV() {
        super(Tag.COMIC_SKU_THIN_INFO_TLV);
    }

    public ComicSkuThinInfoTLV(Tag tag) {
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
