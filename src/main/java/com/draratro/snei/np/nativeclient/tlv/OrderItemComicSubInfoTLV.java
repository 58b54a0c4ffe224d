/*
 * Reuses the order-item viewable-media parsing under the comic tag, answering isComics true and
 * isVideo false.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * Comic variant of {@link OrderItemViewableMediaSubInfoTLV}.
 */
public class OrderItemComicSubInfoTLV extends OrderItemViewableMediaSubInfoTLV {

    public OrderItemComicSubInfoTLV() {
        super(Tag.ORDER_ITEM_COMIC_SUB_INFO_TLV);
    }

    public OrderItemComicSubInfoTLV(Tag tag) {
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
