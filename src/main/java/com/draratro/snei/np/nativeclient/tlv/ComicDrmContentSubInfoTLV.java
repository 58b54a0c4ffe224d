/*
 * Reuses the DRM content sub-info parsing under its own tag and marks the result as comic content:
 * isComics is true and isVideo is false.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * Comic variant of {@link ViewableMediaDrmContentSubInfoTLV}.
 */
public class ComicDrmContentSubInfoTLV extends ViewableMediaDrmContentSubInfoTLV {

    public ComicDrmContentSubInfoTLV() {
        super(Tag.COMIC_DRM_CONTENT_SUB_INFO_TLV);
    }

    public ComicDrmContentSubInfoTLV(Tag tag) {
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
