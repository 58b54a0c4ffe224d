/*
 * Parses exactly as the viewable-media product thin info under the comic tag, and reports itself
 * as comic rather than video.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * Comic variant of {@link ViewableMediaProductThinInfoTLV}.
 */
public class ComicProductThinInfoTLV extends ViewableMediaProductThinInfoTLV {

    public ComicProductThinInfoTLV() {
        super(Tag.COMIC_PRODUCT_THIN_INFO_TLV);
    }

    public ComicProductThinInfoTLV(Tag tag) {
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
