/*
 * Reuses the order-item viewable-media parsing under the video tag, answering isVideo true and
 * isComics false.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * Video variant of {@link OrderItemViewableMediaSubInfoTLV}.
 */
public class OrderItemVideoSubInfoTLV extends OrderItemViewableMediaSubInfoTLV {

    public OrderItemVideoSubInfoTLV() {
        super(Tag.ORDER_ITEM_VIDEO_SUB_INFO_TLV);
    }

    public OrderItemVideoSubInfoTLV(Tag tag) {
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
