/*
 * Fixes a ViewableMediaProductThinInfoTLV to the video thin-info tag and answers isVideo true and
 * isComics false, so callers can tell the kind without checking the tag.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * Video variant of {@link ViewableMediaProductThinInfoTLV}.
 */
public class VideoProductThinInfoTLV extends ViewableMediaProductThinInfoTLV {

    public VideoProductThinInfoTLV() {
        super(Tag.VIDEO_PRODUCT_THIN_INFO_TLV);
    }

    public VideoProductThinInfoTLV(Tag tag) {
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
