/*
 * Fixes a ViewableMediaProductInfoTLV to the video tag and reports it as video, not comics.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * Video variant of {@link ViewableMediaProductInfoTLV}.
 */
public class VideoProductInfoTLV extends ViewableMediaProductInfoTLV {

    public VideoProductInfoTLV() {
        super(Tag.VIDEO_PRODUCT_INFO_TLV);
    }

    public VideoProductInfoTLV(Tag tag) {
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

    /**
     * Returns the same value as getMediaType, under a video name.
     */
    public long getVideoType() {
        return getMediaType();
    }
}
