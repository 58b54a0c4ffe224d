/*
 * Parses exactly as the viewable-media product info under the comic tag, and reports itself as
 * comic rather than video.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * Comic variant of {@link ViewableMediaProductInfoTLV}.
 */
public class ComicProductInfoTLV extends ViewableMediaProductInfoTLV {

    public ComicProductInfoTLV() {
        super(Tag.COMIC_PRODUCT_INFO_TLV);
    }

    public ComicProductInfoTLV(Tag tag) {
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
